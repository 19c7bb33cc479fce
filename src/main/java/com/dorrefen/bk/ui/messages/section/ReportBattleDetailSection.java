/*
 * Binds battle-report rows from ReportBattleDetailDataSource. Separator text is centered
 * horizontally. Each party cell becomes a button titled survivors or losses, with one bottom
 * caption per unit. A caption pairs the unit's icon from the game model with its count from the
 * party's unit or loss dictionary, in the order of the party's sorted lists.
 */
package com.dorrefen.bk.ui.messages.section;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.BattleParty;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.game.GameModel;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.model.game.Units;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.ui.view.SectionSeparatorViewSection;

import java.util.List;

public class ReportBattleDetailSection extends AbstractSection {

  public static final int TYPE_BATTLE_PARTY_SURVIVORS = 0;
  public static final int TYPE_BATTLE_PARTY_LOSSES = 1;

  public ReportBattleDetailSection(ISectionDataSource dataSource, BkActivity pActivity,
      IControllerTimer pTimerController, SectionListView.OnSectionItemEventListener pClickListener) {
    super(dataSource, pActivity, pTimerController, pClickListener);
  }

  @Override
  public void setupViewItem(View pView, SectionItem pItem) {
    if (pItem.isOfType(SectionSeparatorViewSection.class)) {
      TextView separatorView = (TextView) pView;
      separatorView.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    if (pItem.isOfType(SectionCellView.class)) {

      SectionCellView cellView = (SectionCellView) pView;
      // Button mode is set for every party cell, whatever its subtype.
      cellView.setButtonMode(true);

      BattleParty party = (BattleParty) pItem.getObject();

      Session session = context.session;
      GameModel model = session.model;
      Units units = model.units;

      switch (pItem.getSubType()) {

        case TYPE_BATTLE_PARTY_SURVIVORS:
          cellView.setPrimaryText(context.getString(R.string.survivors));

          List<Integer> tmpUnitList = party.getSortedSurvivors();
          for (Integer unitId : tmpUnitList) {
            // Each id is looked up in the game model's units, and its dictionary value is the
            // shown count. So id 3 mapped to 12 adds that unit's icon with the caption "12".
            Unit unit = units.findById(unitId);
            cellView.addToBottomCaptionSection(unit.iconId,
                String.valueOf(party.getUnitDictionary().get(unitId)));
          }
          break;

        case TYPE_BATTLE_PARTY_LOSSES:
          cellView.setPrimaryText(context.getString(R.string.losses));
          // Reuses tmpUnitList from the survivors case, since all cases of a Java switch share one
          // scope.
          tmpUnitList = party.getSortedLosses();
          for (Integer unitId : tmpUnitList) {
            Unit unit = units.findById(unitId);
            cellView.addToBottomCaptionSection(unit.iconId,
                String.valueOf(party.getLossDictionary().get(unitId)));
          }
          break;

      }
    }
  }
}
