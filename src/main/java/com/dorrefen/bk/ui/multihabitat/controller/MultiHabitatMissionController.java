/*
 * Runs one mission action across several of the player's habitats at once and offers select-all
 * and gold speedup for running missions. generateDataSourceList builds the mission data source and
 * stores it in both a typed field and the inherited multiHabitatDataSource, so the base controller
 * and this class share one instance. generateSectionList refreshes that source and wraps it in a
 * single section wired to the listener made in onCreate. Clicks then come back through that
 * listener to onSelectAllMissions or onSpeedupAllMissions. executeAction collects the executable
 * missions of each selected habitat and sends them in one session request.
 */
package com.dorrefen.bk.ui.multihabitat.controller;

import android.content.DialogInterface;

import com.dorrefen.bk.R;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.model.habitat.HabitatMission;
import com.dorrefen.bk.model.habitat.HabitatMissions;
import com.dorrefen.bk.model.habitat.MissionList;
import com.dorrefen.bk.ui.common.datasource.IPersistentValue;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.multihabitat.datasource.CaptionContainer;
import com.dorrefen.bk.ui.multihabitat.datasource.HabitatContainer;
import com.dorrefen.bk.ui.multihabitat.datasource.MultiHabitatMissionDataSource;
import com.dorrefen.bk.ui.multihabitat.section.MultiHabitatMissionSection;
import com.dorrefen.bk.ui.view.HabitatSectionCellView;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.HabitatUtils;
import com.dorrefen.bk.util.StringUtils;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiHabitatMissionController extends MultiHabitatController implements IMultiHabitatMissionController {

    /**
     * Fixed sort-preference key, so every mission screen shares one sort order.
     */
    public final static String MISSIONS_IN_HABITAT = "habitat-missions_";

    /**
     * Typed view of the data source, set in generateDataSourceList; it is the same object as the
     * inherited multiHabitatDataSource.
     */
    private MultiHabitatMissionDataSource multiHabitatDataMissionSource;

    /**
     * Created in onCreate; generateSectionList hands it to the section, so onCreate must run
     * before the sections are built.
     */
    private MultiHabitatMissionEventListener mMultiHabitatMissionEventListener;

    @Override
    public void onCreate() {
        super.onCreate();
        // The controller is passed twice, as the base controller and as the mission interface, so
        // the listener can call back into onSelectAllMissions and onSpeedupAllMissions.
        mMultiHabitatMissionEventListener = new MultiHabitatMissionEventListener(
                this, this);
    }

    @Override
    protected void generateDataSourceList() {
        // The cast relies on generateSectionItemList returning the mission data source it was
        // called on.
        multiHabitatDataMissionSource = (MultiHabitatMissionDataSource) new MultiHabitatMissionDataSource(context(), this).generateSectionItemList(context(), this);
        // Shares the instance with the base class so its selection and sorting logic works on the
        // same data.
        multiHabitatDataSource = multiHabitatDataMissionSource;
    }

    @Override
    public int getControllerTitle() {
        return R.string.mission_factory;
    }

    @Override
    public int getRightSummaryIconId() {
        return R.drawable.mission;
    }

    @Override
    public int getExecuteIconId() {
        return R.drawable.mission;
    }

    @Override
    public int getExecuteTextId() {
        return R.string.mission_factory;
    }

    @Override
    public String getInfoPage() {
        return null;
    }

    @Override
    public boolean isHabitatSelectable(HabitatContainer pHabitatContainer) {
        // A habitat can be selected only when it has at least one executable mission, based on
        // getHabitatAmount.
        return (getHabitatAmount(pHabitatContainer) > 0);
    }

    @Override
    protected List<SectionListView> generateSectionList() {
        // Regenerates the items first so the new section shows current data rather than what was
        // built in generateDataSourceList.
        multiHabitatDataMissionSource.generateSectionItemList(context(), this);
        List<SectionListView> aSectionList = new ArrayList<SectionListView>();
        aSectionList.add(new MultiHabitatMissionSection(multiHabitatDataMissionSource, activity(), this, mMultiHabitatMissionEventListener, this));
        return aSectionList;
    }

    @Override
    public int getHabitatAmount(HabitatContainer pHabitatContainer) {
        // Counts executable missions against the resources held in the container. For example,
        // three affordable missions give 3 and make the habitat selectable.
        return HabitatUtils.getExecutableMissionsForHabitat(context(), pHabitatContainer.getHabitat(), pHabitatContainer.getResources()).size();
    }

    @Override
    public List<CaptionContainer> getLeftItems(HabitatContainer pHabitatContainer) {
        return null;
    }

    @Override
    public Date getRightTimer(HabitatContainer pHabitatContainer) {
        return null;
    }

    @Override
    public void executeAction() {
        // The selected-habitat map must hold at least one entry; otherwise a "no selection" dialog
        // appears instead of a request.
        if (multiHabitatDataMissionSource.getSelectedHabitatContainerMap().size() > 0) {
            runNetworkTask(new NetworkTask() {

                @Override
                public void doNetwork() throws NetworkException, NetworkClientCommand {
                    // Built from habitat id to that habitat's mission list. For example, habitats
                    // 7 and 9 with 2 and 3 missions give two entries and a missionCnt of 5.
                    Map<Integer, MissionList> executedMissions = new HashMap<Integer, MissionList>();
                    int missionCnt = 0;
                    for (IPersistentValue<HabitatContainer> persistentContainer : multiHabitatDataMissionSource.getSelectedHabitatContainerMap().values()) {
                        HabitatContainer container = persistentContainer.getValue();
                        MissionList missionList = multiHabitatDataMissionSource.getExecutableMissions(container.getHabitat());
                        executedMissions.put(container.getHabitat().getId(), missionList);
                        missionCnt += missionList.size();
                    }
                    // The whole map is encoded into one string, so every selected habitat is
                    // handled by a single request along with the total mission count.
                    session().executeMissionsInSelectedHabitats(StringUtils.urlHabitatMissionListDict(executedMissions), missionCnt);
                }
            });
        }
        else {
            // This dialog only explains the empty selection; OK simply closes it.
            new BkAlertDialog.Builder(activity())
                    .setCancelable(true)
                    .setTitle(this.getString(R.string.no_selection))
                    .setMessage(this.getString(R.string.select_at_least_one_castle))
                    .setDismissButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).build().show();
        }
    }

    /**
     * Returns the SharedPreferences-Key to identify the preferences to sort the habitat-list. Needs to be changed in each
     * multi-habitat-controller.
     *
     * @return String: Key used for the sorting-preferences in shared preferences
     */
    @Override
    public String getSharedPreferencesKey() {
        return MISSIONS_IN_HABITAT;
    }

    @Override
    public int getSpeedupMissionAmount() {
        return multiHabitatDataMissionSource.getSumAllSpeedupableMissions();
    }


    @Override
    public void onSelectAllMissions() {
        multiHabitatDataMissionSource.selectAllMissionInAllHabitats();
        // Both cell view types are refreshed so their rows show the new selection that
        // selectAllMissionInAllHabitats just made.
        super.updateRowsByType(SectionCellView.class, -1);
        super.updateRowsByType(HabitatSectionCellView.class, -1);
    }

    @Override
    public void onSpeedupAllMissions() {
        // Does nothing when no habitat has running missions.
        if (multiHabitatDataMissionSource.getRunningHabitatMissionMap().size() > 0) {
            int anUnSpeededMissionCount = 0;
            int aTotalCost = 0;
            // Walks the player's own habitats in sorted id order; habitats with no entry in the
            // running map return null and are skipped.
            int[] habitatIds = context().session.player.getPrivateHabitats().getSortedListOfIds();
            for (int habitatId : habitatIds) {
                HabitatMissions habitatMissions = multiHabitatDataMissionSource.getRunningHabitatMissionMap().get(habitatId);
                if (habitatMissions != null) {
                    anUnSpeededMissionCount += habitatMissions.size();
                    for (HabitatMission habitatMission : habitatMissions) {
                        // Adds each running mission's buildSpeedupCost. For example, missions
                        // costing 10 and 15 in one habitat and 20 in another give 3 missions and a
                        // total of 45.
                        aTotalCost += context().session.model.missions.findById(habitatMission.getMissionId()).buildSpeedupCost;
                    }
                }
            }

            // The value is boxed and final so the click handler can use it; the comparison below
            // unboxes it.
            final Integer aGoldAmount = aTotalCost;
            final String title = getString(R.string.speedup_mission);
            final String coins = getString(R.string.gold);
            String message = getString(
                    R.string.mission_time_reduction_for_x1_d_missions_costs_x2_d_x3_you_have_x4_d_x5,
                    anUnSpeededMissionCount,
                    aGoldAmount,
                    coins,
                    session().player.getGold(),
                    coins);

            // A dialog appears only when the speedup costs gold; a zero total goes to the branch
            // below instead.
            if (aGoldAmount > 0) {
                new BkAlertDialog.Builder(activity()).setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Gold is checked again when the user clicks, so the
                                        // decision uses the balance at that moment and not the one
                                        // shown in the message.
                                        if (session().player.getGold() < aGoldAmount) {
                                            showGoldDialog(aGoldAmount);
                                        }
                                        else {
                                            runNetworkTask(new NetworkTask() {

                                                @Override
                                                public void doNetwork() throws NetworkException, NetworkClientCommand {
                                                    session().speedUpAllMissionsInAllHabitats(aGoldAmount);
                                                }
                                            });
                                        }
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).build().show();
            }
            else if (notifyTypeList.size() > 0) {
                session().notifyObservers(notifyTypeList.get(0));
            }
        }
    }
}
