/*
 * Recruits one unit type in many selected habitats at once and offers gold speedup or instant
 * finish for queued recruitments. onCreate looks up the unit from the "currentUnit" argument into
 * a static field. That unit then drives the icon, the per-habitat maximum, the preference key, the
 * extension cost and the recruit request. executeAction first prices any order-list extension for
 * habitats whose list has reached the default boundary, confirms that cost against the player's
 * gold, then calls recruitUnit. The speedup and finish actions add up order amount times the
 * unit's buildSpeedupCost over the data source's maps and confirm before sending.
 */
package com.dorrefen.bk.ui.multihabitat.controller;

import android.content.DialogInterface;
import android.os.Bundle;

import com.dorrefen.bk.R;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.UnitOrder;
import com.dorrefen.bk.model.habitat.UnitOrders;
import com.dorrefen.bk.ui.common.datasource.IPersistentValue;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.multihabitat.datasource.CaptionContainer;
import com.dorrefen.bk.ui.multihabitat.datasource.HabitatContainer;
import com.dorrefen.bk.ui.multihabitat.datasource.MultiHabitatRecruitmentDataSource;
import com.dorrefen.bk.ui.multihabitat.section.MultiHabitatRecruitmentSection;
import com.dorrefen.bk.util.HabitatUtils;
import com.dorrefen.bk.util.StringUtils;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MultiHabitatRecruitmentController extends MultiHabitatController implements IMultiHabitatRecruitmentController {

    /**
     * Static, so it is shared by every instance of this controller; each onCreate overwrites it
     * with the unit from that screen's arguments.
     */
    private static Unit mUnitToRecruit = null;

    private MultiHabitatRecruitmentDataSource multiHabitatDataRecruitmentSource;

    /**
     * Suffix of the sort-preference key; getSharedPreferencesKey puts the unit's primaryKey in
     * front of it.
     */
    public final static String HABITATS_FOR_RECRUITING = "RECRUIT_";

    private MultiHabitatRecruitmentEventListener mMultiHabitatRecruitmentEventListener;

    @Override
    public void onCreate() {
        super.onCreate();

        Bundle args = getArguments();
        // The arguments must contain "currentUnit"; the unit it names is used by most methods
        // below.
        MultiHabitatRecruitmentController.mUnitToRecruit = session().model.units.findById(args.getInt("currentUnit"));

        mMultiHabitatRecruitmentEventListener = new MultiHabitatRecruitmentEventListener(
                this, this);
    }

    @Override
    protected void generateDataSourceList() {
        multiHabitatDataRecruitmentSource = (MultiHabitatRecruitmentDataSource) new MultiHabitatRecruitmentDataSource(context(), this).generateSectionItemList(context(), this);
        // Shares the instance with the base class; executeAction and recruitUnit work through the
        // inherited field.
        multiHabitatDataSource = multiHabitatDataRecruitmentSource;
    }

    @Override
    protected List<SectionListView> generateSectionList() {
        // Regenerates the items so the section shows current data.
        multiHabitatDataRecruitmentSource.generateSectionItemList(context(), this);
        List<SectionListView> aSectionList = new ArrayList<SectionListView>();
        aSectionList.add(new MultiHabitatRecruitmentSection(multiHabitatDataRecruitmentSource, activity(), this, mMultiHabitatRecruitmentEventListener, this));
        return aSectionList;
    }

    @Override
    public int getControllerTitle() {
        return R.string.unit_recruiting;
    }

    @Override
    public int getRightSummaryIconId() {
        // Uses the unit chosen in onCreate.
        return mUnitToRecruit.iconId;
    }

    @Override
    public int getExecuteIconId() {
        return R.drawable.recruit;
    }

    @Override
    public int getExecuteTextId() {
        return R.string.unit_recruiting;
    }

    @Override
    public String getInfoPage() {
        return "SelectAllUnitsInfo.html";
    }

    @Override
    public boolean isHabitatSelectable(HabitatContainer pHabitatContainer) {
        // Selectable only when at least one unit of the chosen type can be recruited there.
        return (getHabitatAmount(pHabitatContainer) > 0);
    }

    @Override
    public int getHabitatAmount(HabitatContainer pHabitatContainer) {
        // Maximum recruitable count of the chosen unit, given the resources stored in the
        // container.
        return HabitatUtils.getMaxPossibleRecruitments(pHabitatContainer.getHabitat(), pHabitatContainer.getResources(), mUnitToRecruit, context().session.model, context());
    }

    @Override
    public List<CaptionContainer> getLeftItems(HabitatContainer pHabitatContainer) {
        // One caption per queued unit order, showing the unit's icon and the order amount as text.
        // For example, orders of 5 and 12 give captions "5" and "12".
        List<CaptionContainer> leftItems = new ArrayList<CaptionContainer>();
        for (UnitOrder order : pHabitatContainer.getHabitat().getUnitOrders()) {
            Unit unit = context().session.model.units.findById(order.getUnitId());
            leftItems.add(new CaptionContainer(unit.iconId, String.valueOf(order.getOrderAmount()), -1));
        }
        return leftItems;
    }

    @Override
    public Date getRightTimer(HabitatContainer pHabitatContainer) {
        return null;
    }

    @Override
    public void executeAction() {
        // Checks the total of selected habitat actions, not the size of the selection map.
        if (multiHabitatDataSource.getSumOfAllHabitatActions() > 0) {
            // A cost above zero means at least one selected habitat needs its order list extended
            // for gold.
            final int cost = this.getRectuitmentPremiumsCosts();

            if (cost > 0) {
                final String title = this.getString(R.string.additional_order_slot);
                final String coins = this.getString(R.string.gold);
                String message;
                message = this.getString(
                        R.string.at_least_one_of_your_recruitment_lists_is_full_you_can_expand_it_them_temporarily_for_x1_d_x2_nyou_have_x3_d_x4,
                        cost,
                        coins,
                        session().player.getGold(),
                        coins);

                new BkAlertDialog.Builder(MultiHabitatRecruitmentController.this.activity()).setTitle(title).setMessage(message).setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Gold is checked again when the user clicks; too little gold
                                // opens the gold dialog and nothing is recruited.
                                if (session().player.getGold() < cost) {
                                    MultiHabitatRecruitmentController.this.showGoldDialog(cost);
                                }
                                else {
                                    MultiHabitatRecruitmentController.this.recruitUnit();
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
            else {
                // No extension is needed, so recruiting starts without a confirmation dialog.
                MultiHabitatRecruitmentController.this.recruitUnit();
            }
        }
        else {
            new BkAlertDialog.Builder(MultiHabitatRecruitmentController.this.activity())
                    .setCancelable(true)
                    .setTitle(MultiHabitatRecruitmentController.this.getString(R.string.no_selection))
                    .setMessage(MultiHabitatRecruitmentController.this.getString(R.string.select_at_least_one_castle))
                    .setDismissButton(R.string.ok, new DialogInterface.OnClickListener() {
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
        // Each unit type keeps its own sort preference: the unit's primaryKey, then "_", then
        // "RECRUIT_".
        return mUnitToRecruit.primaryKey + "_" + HABITATS_FOR_RECRUITING;
    }

    /**
     * Adds up the extension cost over the selected habitats. For example, with a boundary of 5, a
     * habitat with 5 orders, 12 possible recruitments and a buildSpeedupCost of 2 adds 24, while a
     * habitat with 3 orders adds 0.
     */
    private int getRectuitmentPremiumsCosts() {
        int cost = 0;

        // check if we need a extension
        int maxListLengthInHabitat = session().defaultvalues.habitatUnitRecruitingListBoundary;
        for (Map.Entry<Integer, IPersistentValue<HabitatContainer>> habitatContainerEntry : multiHabitatDataSource.getSelectedHabitatContainerMap()
                .entrySet()) {
            Integer habitatId = habitatContainerEntry.getKey();
            HabitatContainer habitatContainer = habitatContainerEntry.getValue().getValue();

            // The habitat is read from the session by id, so its current unit orders are used
            // rather than the copy in the container.
            Habitat habitat = session().player.getPrivateHabitats().get(habitatId);
            int currentRecruitCount = habitat.getUnitOrders().size();

            // A list at or above the default boundary is full, so it costs extra.
            if (currentRecruitCount >= maxListLengthInHabitat) {
                cost += HabitatUtils.getMaxPossibleRecruitments(habitat, habitatContainer.getResources(), mUnitToRecruit, context().session.model, context()) * mUnitToRecruit.buildSpeedupCost;
            }
        }

        return cost;
    }

    private void recruitUnit() {
        runNetworkTask(new NetworkTask() {

            @Override
            public void doNetwork() throws NetworkException, NetworkClientCommand {
                // All selected habitat ids go in one request for the chosen unit's primaryKey.
                session().recruitUnitInSelectedHabitats(
                        StringUtils.urlArray(new ArrayList<Integer>(multiHabitatDataSource.getSelectedHabitatContainerMap().keySet())),
                        mUnitToRecruit.primaryKey, true);
                // The selection is cleared only if the request above returns without throwing.
                multiHabitatDataSource.selectAllHabitats(false);
            }
        });
    }

    @Override
    public int getSpeedupAmount() {
        return this.multiHabitatDataRecruitmentSource.getSpeedupAmount();
    }

    @Override
    public void onSpeedupAllRecruitments() {
        int tmpGoldAmount = 0;
        // Goes through the speedupable map by index; each value holds one group of unit orders.
        for (int i = 0; i < multiHabitatDataRecruitmentSource.getSpeedupableMap().size(); i++) {
            UnitOrders orders = multiHabitatDataRecruitmentSource.getSpeedupableMap().valueAt(i);
            for (UnitOrder order : orders) {
                Unit unit = context().session.model.units.findById(order.getUnitId());
                // Cost is the order amount times that unit's buildSpeedupCost. For example, 4
                // units at 3 plus 2 units at 5 give 22.
                tmpGoldAmount += order.getOrderAmount() * unit.buildSpeedupCost;
            }
        }
        final int goldAmount = tmpGoldAmount;
        String title = context().getString(R.string.speedup_recruiting);
        String message = context().getString(R.string.halving_the_recruitment_time_costs_x1_d_x2_nyou_have_x3_d_x4,
                tmpGoldAmount,
                context().getString(R.string.gold),
                context().session.player.getGold(),
                context().getString(R.string.gold));

        // The dialog appears whatever the total is, including zero.
        new BkAlertDialog.Builder(activity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Gold is compared at click time against the total fixed when the
                                // dialog was built.
                                if ((context().session.player.getGold()) < goldAmount) {
                                    showGoldDialog(goldAmount);
                                }
                                else {
                                    runNetworkTask(new NetworkTask() {

                                        @Override
                                        public void doNetwork() throws NetworkException, NetworkClientCommand {
                                            session().speedupRecruitmentMultiHabitat(goldAmount);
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

    @Override
    public int getFinishAmount() {
        return multiHabitatDataRecruitmentSource.getFinishAmount();
    }

    @Override
    public void onFinishAllRecruitments() {
        int tmpGoldAmount = 0;
        // Same formula as the speedup total, but over the finishable map.
        for (int i = 0; i < multiHabitatDataRecruitmentSource.getFinishableMap().size(); i++) {
            UnitOrders orders = multiHabitatDataRecruitmentSource.getFinishableMap().valueAt(i);
            for (UnitOrder order : orders) {
                Unit unit = context().session.model.units.findById(order.getUnitId());
                tmpGoldAmount += order.getOrderAmount() * unit.buildSpeedupCost;
            }
        }
        final int goldAmount = tmpGoldAmount;
        String title = context().getString(R.string.speedup_recruiting);
        String message = context().getString(R.string.the_immediate_completion_of_the_recruitment_costs_x1_d_x2_nyou_have_x3_d_x4,
                tmpGoldAmount,
                context().getString(R.string.gold),
                context().session.player.getGold(),
                context().getString(R.string.gold));

        new BkAlertDialog.Builder(activity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Too little gold opens the gold dialog; otherwise the finish
                                // request is sent with the total shown.
                                if ((context().session.player.getGold()) < goldAmount) {
                                    showGoldDialog(goldAmount);
                                }
                                else {
                                    runNetworkTask(new NetworkTask() {

                                        @Override
                                        public void doNetwork() throws NetworkException, NetworkClientCommand {
                                            session().finishRecruitmentMultiHabitat(goldAmount);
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

}
