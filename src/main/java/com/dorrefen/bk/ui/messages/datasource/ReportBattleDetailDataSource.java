/*
 * Builds the detail list of a battle report from values passed through the setters. It adds a
 * separator and a title header. Then, for each habitat id in array order, it adds a habitat
 * header, a survivors row (subtype 0) if the party has units and a losses row (subtype 1) if it
 * has losses. The title, id array and party map are used without null checks, so the setters must
 * run before generateSectionItemList. Every id in the array must also have a party in the map.
 */
package com.dorrefen.bk.ui.messages.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.BattleParty;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;

import java.util.ArrayList;
import java.util.Map;

public class ReportBattleDetailDataSource extends DefaultDataSource {

  private String mTitle;
  private int[] mHabitatIdArray;
  private Map<Integer, BattleParty> mBattlePartyMap;
  private int mBattleType;

  @Override
  public ISectionDataSource generateSectionItemList(BkContext context, Controller controller) {
    mItemList = new ArrayList<>();

    mItemList.add(SectionItem.createSeparatorItem());
    mItemList.add(SectionItem.createCategoryHeaderItem(mTitle));
    for (int habitatId : mHabitatIdArray) {
      BattleParty tmpParty = mBattlePartyMap.get(Integer.valueOf(habitatId));
      String habitatHeader;
      // Habitats found among the player's private habitats get the "own" string and " - " before
      // the name, except when the battle type is 2. So an owned habitat named Keep in a type 1
      // battle shows the own prefix, then " - Keep".
      if (mBattleType != 2
          && context.session.player.getPrivateHabitats().get(tmpParty.getHabitat().getId()) != null) {
        habitatHeader = context.getString(R.string.own) + " - " + tmpParty.getHabitat().getName();
      } else {
        habitatHeader = tmpParty.getHabitat().getName();
      }

      mItemList.add(SectionItem
          .createCategoryHeaderItem(habitatHeader, tmpParty.getHabitat()));

      if (!tmpParty.getUnitDictionary().isEmpty()) {
        // Passes the whole party so ReportBattleDetailSection can read its sorted lists and
        // dictionaries; subtypes 0 and 1 match its survivor and loss types.
        mItemList.add(new SectionItem(SectionCellView.class, tmpParty, false, 0));
      }

      if (!tmpParty.getLossDictionary().isEmpty()) {
        mItemList.add(new SectionItem(SectionCellView.class, tmpParty, false, 1));
      }
    }
    return this;
  }

  public int getBattleType() {
    return mBattleType;
  }

  public void setTitle(String title) {
    mTitle = title;
  }

  public void setHabitatIdArray(int[] habitatIdArray) {
    mHabitatIdArray = habitatIdArray;
  }

  public void setBattlePartyMap(Map<Integer, BattleParty> battlePartyMap) {
    mBattlePartyMap = battlePartyMap;
  }

  public void setBattleType(int battleType) {
    mBattleType = battleType;
  }
}
