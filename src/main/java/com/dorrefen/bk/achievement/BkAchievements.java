/*
 * Updates the progress of the achievement events held by the store's achievement manager by
 * checking them against the current session state. checkAchievement runs each incomplete event
 * through a chain of checkers. Each checker matches one keyPath, reads a threshold from the
 * event's predicate text with getNumber, and either sets the percentage or raises it. Invitation
 * and mission progress comes from temporary counters that are filled outside this class. They are
 * cleared after each pass, so each counted action is added only once.
 */
package com.dorrefen.bk.achievement;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.game.artifact.PlayerArtifacts;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.Habitats;
import com.dorrefen.bk.util.BkLog;
import com.dorrefen.tracking.achievement.GameAchievementEvent;
import com.dorrefen.tracking.achievement.GameAchievements;

public class BkAchievements extends GameAchievements {

	public static final String KEY_PATH_INVITATION = "com.dorrefen.BKClient.sendInvitation";
	/**
	 * These names end in the suffixes that playerMissions checks with endsWith to tell plain
	 * missions from concurrent ones.
	 */
	public static final String KEY_PATH_MISSION = "com.dorrefen.BKClient.executeMissions0";
	public static final String KEY_PATH_CONCURRENT_MISSION = "com.dorrefen.BKClient.executeConcurrentMissions0";

	private final BkContext context;

	public BkAchievements(BkContext context) {
		this.context = context;
	}

	public void checkAchievement() {

		// Returning here also skips the counter reset, so counters gathered so far are kept until
		// a manager exists.
		if (context.getStoreManager().getAchievementManager() == null) {
			return;
		}

		for (GameAchievementEvent gae : context.getStoreManager().getAchievementManager().gameAchievements) {
			// Each checker tests a different keyPath, so at most one can return true for an event,
			// and the || chain stops there.
			if (!gae.completed && (playerPoints(gae) || recruitments(gae) || buildingUpgrades(gae) || playerArtifacts(gae)
			    || playerHabitat(gae) || playerMissions(gae) || worldMode(gae) || playerAlliance(gae) || allianceInvitation(gae))) {
				// onAchieve is also called for partial progress; the event is only marked complete
				// once its percentage reaches 100.
				if (gae.percentage >= 100f) {
					gae.completed = true;
				}
				context.getStoreManager().getAchievementManager().onAchieve(gae);
			}
		}
		// Flush the temp cache
		context.getStoreManager().getAchievementManager().resetTempCounter();

	}

	private boolean allianceInvitation(GameAchievementEvent gae) {
		boolean result = false;
		// Adds progress step by step: for ">= 3" each invitation is worth 33.33 percent, so a
		// counter of 2 adds 66.67 to what the event already had.
		if ("player.alliance.invitations".equals(gae.keyPath)
		    && context.getStoreManager().getAchievementManager().getTempCounter(gae.name) > 0) {
			// allianceinvitation >= 3
			gae.percentage += (context.getStoreManager().getAchievementManager().getTempCounter(gae.name) * getPercent(
			    gae.predicate, ">= "));
			result = true;

		}
		return result;
	}

	private boolean playerAlliance(GameAchievementEvent gae) {
		boolean result = false;
		if ("player.alliance".equals(gae.keyPath) && context.session.player.hasAlliance()) {
			gae.percentage = 100f;
			result = true;
		}
		return result;
	}

	private boolean playerArtifacts(GameAchievementEvent gae) {
		boolean result = false;
		if ("player.artifacts".equals(gae.keyPath)) {
			// The number after ">=" is the target: with "@count >= 5" and 3 artifacts the result
			// is 60, and a missing artifact list counts as 0.
			int count = Integer.valueOf(gae.predicate.split(">=")[1].trim());
			PlayerArtifacts playerArtifacts = context.session.player.getPlayerArtifacts();
			float percentage = (float) (playerArtifacts != null ? playerArtifacts.size() : 0) / count * 100f;
			// Progress only rises: a value that does not exceed the stored percentage returns
			// false and leaves the event untouched.
			if (!(percentage <= gae.percentage)) {
				gae.percentage = percentage;
				result = true;
			}
		}
		return result;
	}

	private boolean worldMode(GameAchievementEvent gae) {
		boolean result = false;
		if ("world".equals(gae.keyPath) && context.session.night()) {
			gae.percentage = 100f;
			result = true;
		}
		return result;
	}

	private boolean playerMissions(GameAchievementEvent gae) {
		boolean result = false;
		if ("player.missions".equals(gae.keyPath)) {
			if (gae.name.endsWith("executeMissions0")
			    && context.getStoreManager().getAchievementManager().getTempCounter(gae.name) > 0) {
				gae.percentage += (context.getStoreManager().getAchievementManager().getTempCounter(gae.name) * getPercent(
				    gae.predicate, ">= "));
				result = true;

			} else if (gae.name.endsWith("executeConcurrentMissions0")
			    && context.getStoreManager().getAchievementManager().getTempCounter(gae.name) >= getNumber(gae.predicate,
			        "== ")) {

				gae.percentage = 100f;
				result = true;
			}
		}
		return result;
	}

	private boolean buildingUpgrades(GameAchievementEvent gae) {
		boolean result = false;
		if ("player.buildingUpgrades".equals(gae.keyPath)) {
			int number = Integer.valueOf(gae.predicate.split(">=")[1].trim());
			float percentage = 0.0f;
			int sum = 0;
			Habitats playerHabitats = context.session.player.getPrivateHabitats();
			// Counts the upgrade entries across all private habitats; with target 10 and 4
			// upgrades the result is 40.
			for (int i = 0; i < playerHabitats.size(); i++) {
				Habitat habitat = playerHabitats.valueAt(i);
				sum += habitat.getUpgrades() != null ? habitat.getUpgrades().size() : 0;
			}
			percentage = (float) sum / number * 100f;
			if (!(percentage <= gae.percentage)) {
				gae.percentage = percentage;
				result = true;
			}
		}
		return result;
	}

	private boolean recruitments(GameAchievementEvent gae) {
		boolean result = false;
		if ("player.recruitments".equals(gae.keyPath)) {
			int number = Integer.valueOf(gae.predicate.split(">=")[1].trim());
			float percentage = 0.0f;
			int sum = 0;
			Habitats playerHabitats = context.session.player.getPrivateHabitats();
			// Counts the unit-order entries across all private habitats, in the same way as the
			// upgrade count.
			for (int i = 0; i < playerHabitats.size(); i++) {
				Habitat habitat = playerHabitats.valueAt(i);
				sum += habitat.getUnitOrders() != null ? habitat.getUnitOrders().size() : 0;
			}
			percentage = (float) sum / number * 100f;
			if (!(percentage <= gae.percentage)) {
				gae.percentage = percentage;
				result = true;
			}
		}
		return result;
	}

	private boolean playerHabitat(GameAchievementEvent gae) {
		boolean result = false;
		if ("player.habitatArray".equals(gae.keyPath)) {
			// Only this exact predicate text matches, and it completes the event once the player
			// has no habitats.
			if ("(@count == 0) || (SELF = nil)".equals(gae.predicate)) {

				// habitatArray is empty
				if (this.context.session.player.getHabitats().size() == 0) {
					gae.percentage = 100f;
					result = true;
				}
			} else if (gae.predicate.startsWith("@count >= ")) {
				int number = getNumber(gae.predicate, ">= ");
				// habitatArray.@count >= 3
				if (("@count >= " + number).equals(gae.predicate) && this.context.session.player.getHabitats().size() >= number) {
					gae.percentage = 100f;
					result = true;
				}
			} else if (gae.predicate.startsWith("ANY SELF.points == ")) {
				int nr = getNumber(gae.predicate, "== ");
				// any private habitat has exactly the given points
				Habitats playerHabitats = context.session.player.getPrivateHabitats();
				for (int i = 0; i < playerHabitats.size(); i++) {
					// The first private habitat whose points exactly equal the target completes
					// the event.
					Habitat sh = playerHabitats.valueAt(i);
					if (sh.getPoints() == nr) {
						gae.percentage = 100f;
						result = true;
						break;
					}
				}

			} else if (gae.predicate.startsWith("@sum.knowledgeArray.@count >= ")) {
				int number = getNumber(gae.predicate, ">= ");
				int sum = 0;
				// habitatArray.@sum.knowledgeArray.@count >= 2
				Habitats playerHabitats = context.session.player.getPrivateHabitats();
				for (int i = 0; i < playerHabitats.size(); i++) {
					Habitat sh = playerHabitats.valueAt(i);
					sum += sh.getKnowledges().size();
				}

				if (("@sum.knowledgeArray.@count >= " + number).equals(gae.predicate)) {
					// The percentage is set, not raised: with target 2 and 3 knowledges it becomes
					// 150, which checkAchievement then treats as complete.
					float percent = 100f / (number * 1.0f);
					gae.percentage = sum * percent;
					result = true;
				}
			}
		}
		return result;
	}

	private boolean playerPoints(GameAchievementEvent gae) {
		if ("player".equals(gae.keyPath)) {
			// The prefix has no trailing space, but getNumber needs ">= ", so the rebuilt-text
			// check below is what confirms the exact format.
			if (gae.predicate.startsWith("points >=")) {
				int number = getNumber(gae.predicate, ">= ");

				if (("points >= " + number).equals(gae.predicate) && this.context.session.player.getPoints() >= number) {
					gae.percentage = 100f;
					return true;
				}
			} else if (gae.predicate.startsWith("numberOfUnitsAtHomeHabitat >= ")) {

				int nr = 0;
				Habitats playerHabitats = context.session.player.getPrivateHabitats();
				for (int i = 0; i < playerHabitats.size(); i++) {
					Habitat sh = playerHabitats.valueAt(i);
					// Adds every cumulated defending troop count from every private habitat, then
					// compares the total with the target.
					for (Integer cnt : sh.getHabitatUnits().getCumulatedDefendingTroops().values()) {
						nr += cnt;
					}
				}
				int number = getNumber(gae.predicate, ">= ");

				if (("numberOfUnitsAtHomeHabitat >= " + number).equals(gae.predicate) && nr >= number) {
					gae.percentage = 100f;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Parses everything after the first occurrence of offset; text that is not a number is logged
	 * and gives 0.
	 */
	private int getNumber(String predicate, String offset) {
		int idx = predicate.indexOf(offset);
		String points = predicate.substring(idx + offset.length(), predicate.length());
		int nr = 0;
		try {
			nr = Integer.parseInt(points);
		}
		catch (NumberFormatException e) {
			BkLog.e(BkAchievements.class.toString(), "cannot parse '" + points + "' from '" + predicate + "' after: '" + offset + "'");
		}

		return nr;
	}

	/**
	 * Returns the percent that one counted step is worth, for example 25 for a target of 4; a
	 * target of 0 gives infinity, because the division is done in float.
	 */
	private float getPercent(String predicate, String offset) {
		return 100.f / (getNumber(predicate, offset) * 1.0f);
	}

}
