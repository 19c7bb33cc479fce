/*
 * Turns known error texts into localized messages. A static map, filled once when the class loads,
 * links each known text to an ErrorResources entry. That entry holds a string resource id and a
 * flag saying whether the translation takes format arguments. getError looks a text up and falls
 * back to an entry carrying the raw text itself. getErrorMessage then returns that raw text, loads
 * the plain translation, or formats it with values read from the context's session, selected world
 * or selected habitat.
 */
package com.dorrefen.bk.util;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;

import java.util.HashMap;
import java.util.Map;

/**
 * All state is static and shared process-wide; the map is written only in the static initializer
 * below, so after class loading every lookup only reads it.
 */
public class ErrorMessages {

  /**
   * These public constants are the exact texts also used as map keys below, so callers can compare
   * a received text against them and still get the entry getError returns.
   */
  public static final String RECEIVED_INCOMPLETE_DATA = "Received incomplete data.";
  public static final String TOO_MANY_LOGINS = "The login is locked because of several login attempts with a wrong password.";
  public static final String NO_CASTLES_LEFT = "You have no castle left. Do you want to start anew?";
  /**
   * NEW_SERVER_VERSION, like RECEIVED_INCOMPLETE_DATA, has no entry in the map, so getErrorMessage
   * returns either text unchanged rather than translated.
   */
  public static final String NEW_SERVER_VERSION = "New server version";
  public static final String SESSION_INVALID = "No session.";
  /**
   * FB_INVALID_LOGIN and FB_TOKEN_APP_UNLINKED hold the same characters, so equals treats them as
   * one value and they end up sharing a single map entry.
   */
  public static final String FB_INVALID_LOGIN = "Error validating access token: user has not authorized application";
  public static final String FB_TOKEN_EXPIRED = "The session has been invalidated because the user has changed the password.";
  public static final String FB_TOKEN_LOGGED_OUT = "Error validating access token: The session is invalid because the user logged out.";
  public static final String FB_TOKEN_APP_UNLINKED = "Error validating access token: user has not authorized application";

  /**
   * HashMap compares keys with String.equals, so a lookup hits only on text identical in case,
   * spacing and punctuation; a null key never matches because no null key is ever put.
   */
  private static Map<String, ErrorResources> errorResourceMap = new HashMap<String, ErrorResources>();

  static {
    // Every entry in this first group has mustFormat false, so getErrorMessage loads its
    // translation with no arguments and never reads the session, world or habitat state.
    errorResourceMap.put("Name Already Taken", new ErrorResources(R.string.name_already_taken, false));
    errorResourceMap.put(NO_CASTLES_LEFT, new ErrorResources(R.string.you_have_no_castle_left_do_you_want_to_start_anew, false));
    errorResourceMap.put("No habitats", new ErrorResources(R.string.no_habitats, false));
    errorResourceMap.put("Please select at least one member", new ErrorResources(R.string.please_select_at_least_one_member, false));
    errorResourceMap.put("Alliance invitation limit reached", new ErrorResources(R.string.alliance_invitation_limit_reached, false));
    errorResourceMap.put("Please enter content", new ErrorResources(R.string.please_enter_content, false));
    errorResourceMap.put("Please enter topic and content", new ErrorResources(R.string.please_enter_topic_and_content, false));
    errorResourceMap.put("Please enter alliance name", new ErrorResources(R.string.please_enter_alliance_name, false));
    errorResourceMap.put("Email address is invalid.", new ErrorResources(R.string.email_address_is_invalid, false));
    errorResourceMap.put("Password verification does not match the password you entered.", new ErrorResources(R.string.password_verification_does_not_match_the_password_you_entered, false));
    errorResourceMap.put("Required fields have been left blank.", new ErrorResources(R.string.required_fields_have_been_left_blank, false));
    errorResourceMap.put("The name you entered is not allowed.", new ErrorResources(R.string.the_name_you_entered_is_not_allowed, false));
    errorResourceMap.put("Invalid input", new ErrorResources(R.string.invalid_input, false));
    errorResourceMap.put("Not enough gold", new ErrorResources(R.string.not_enough_gold, false));
    errorResourceMap.put("Server is offline", new ErrorResources(R.string.server_is_offline, false));
    errorResourceMap.put("Could not parse server output", new ErrorResources(R.string.could_not_parse_server_output, false));
    errorResourceMap.put("You need copper to send a spy!", new ErrorResources(R.string.you_need_copper_to_send_a_spy, false));
    errorResourceMap.put("The habitat name already exists.", new ErrorResources(R.string.the_habitat_name_already_exists, false));
    errorResourceMap.put("The alliance name already exists.", new ErrorResources(R.string.the_alliance_name_already_exists, false));
    errorResourceMap.put("The nickname already exists.", new ErrorResources(R.string.the_nickname_already_exists, false));
    errorResourceMap.put("You can not send enemy troops.", new ErrorResources(R.string.you_can_not_send_enemy_troops, false));
    errorResourceMap.put("You can not send these troops.", new ErrorResources(R.string.you_can_not_send_these_troops, false));
    errorResourceMap.put("Not allowed - destination is owned by a newbie", new ErrorResources(R.string.not_allowed_destination_is_owned_by_a_newbie, false));
    errorResourceMap.put("Not allowed - defending unitDictionary positioned at the destination habitat", new ErrorResources(R.string.not_allowed_defending_units_positioned_at_the_destination_habitat, false));
    errorResourceMap.put("No untis were assigned.", new ErrorResources(R.string.no_untis_were_assigned, false));
    errorResourceMap.put("No report id.", new ErrorResources(R.string.no_report_id, false));
    errorResourceMap.put("You are the only remaining member of this discussion", new ErrorResources(R.string.you_are_the_only_remaining_member_of_this_discussion, false));
    errorResourceMap.put("Content is not defined", new ErrorResources(R.string.content_is_not_defined, false));
    errorResourceMap.put("You are not allowed to send empty messages.", new ErrorResources(R.string.you_are_not_allowed_to_send_empty_messages, false));
    errorResourceMap.put("Discussion does not exist or current player isn't a member of it.", new ErrorResources(R.string.discussion_does_not_exist_or_current_player_isn_amp_apos_t_a_member_of_it, false));
    errorResourceMap.put("Discussion is not defined.", new ErrorResources(R.string.discussion_is_not_defined, false));
    errorResourceMap.put("Content or subject are not defined.", new ErrorResources(R.string.content_or_subject_are_not_defined, false));
    errorResourceMap.put("No recipients defined.", new ErrorResources(R.string.no_recipients_defined, false));
    errorResourceMap.put("The player still has a habitat.", new ErrorResources(R.string.the_player_still_has_a_habitat, false));
    errorResourceMap.put("knowledges is missing.", new ErrorResources(R.string.knowledge_is_missing, false));
    errorResourceMap.put("Could not finish knowledge research.", new ErrorResources(R.string.could_not_finish_knowledge_research, false));
    errorResourceMap.put("Could not speedup knowledge research.", new ErrorResources(R.string.could_not_speedup_knowledge_research, false));
    errorResourceMap.put("Could not research knowledge.", new ErrorResources(R.string.could_not_research_knowledge, false));
    errorResourceMap.put("No such knowledge.", new ErrorResources(R.string.no_such_knowledge, false));
    errorResourceMap.put("Could not finish unit recruitment.", new ErrorResources(R.string.could_not_finish_unit_recruitment, false));
    errorResourceMap.put("Could not speedup unit recruitment.", new ErrorResources(R.string.could_not_speedup_unit_recruitment, false));
    errorResourceMap.put("Could not recruit unit.", new ErrorResources(R.string.could_not_recruit_unit, false));
    errorResourceMap.put("No such unit.", new ErrorResources(R.string.no_such_unit, false));
    errorResourceMap.put("Previous upgrades have to finish first.", new ErrorResources(R.string.previous_upgrades_have_to_finish_first, false));
    errorResourceMap.put("Could not finish serverUpgrade.", new ErrorResources(R.string.could_not_finish_upgrade, false));
    errorResourceMap.put("Could not speedup serverUpgrade.", new ErrorResources(R.string.could_not_speedup_upgrade, false));
    errorResourceMap.put("Could not serverUpgrade building.", new ErrorResources(R.string.could_not_upgrade_building, false));
    errorResourceMap.put("The building serverUpgrade list boundary was reached.", new ErrorResources(R.string.the_building_upgrade_list_boundary_was_reached, false));
    errorResourceMap.put("Could not speedup mission.", new ErrorResources(R.string.could_not_speedup_mission, false));
    errorResourceMap.put("Could not execute mission.", new ErrorResources(R.string.could_not_execute_mission, false));
    errorResourceMap.put("No such building.", new ErrorResources(R.string.no_such_building, false));
    errorResourceMap.put("No such mission.", new ErrorResources(R.string.no_such_mission, false));
    errorResourceMap.put("Player -> Habitat doesn't match.", new ErrorResources(R.string.player_amp_gt_habitat_doesn_amp_apos_t_match, false));
    errorResourceMap.put("No such habitat.", new ErrorResources(R.string.no_such_habitat, false));
    errorResourceMap.put("Player has been deleted.", new ErrorResources(R.string.player_has_been_deleted, false));
    errorResourceMap.put("The player has never been invited to this alliance", new ErrorResources(R.string.the_player_has_never_been_invited_to_this_alliance, false));
    errorResourceMap.put("Same alliance.", new ErrorResources(R.string.same_alliance, false));
    errorResourceMap.put("Founder / Leader is not allowed to leave an alliance.", new ErrorResources(R.string.founder_leader_is_not_allowed_to_leave_an_alliance, false));
    // Different texts may share one resource id: this key and "Player is not a member of this
    // alliance." both show the same translation.
    errorResourceMap.put("Player -> Alliance doesn't match.", new ErrorResources(R.string.player_is_not_a_member_of_this_alliance, false));
    errorResourceMap.put("Player doesn't exist.", new ErrorResources(R.string.player_doesn_amp_apos_t_exist, false));
    errorResourceMap.put("The forum thread does not exist", new ErrorResources(R.string.the_forum_thread_does_not_exist, false));
    errorResourceMap.put("Player is not a member of this alliance.", new ErrorResources(R.string.player_is_not_a_member_of_this_alliance, false));
    errorResourceMap.put("Alliance doesn't exist.", new ErrorResources(R.string.alliance_doesn_amp_apos_t_exist, false));
    errorResourceMap.put("An alliance with that name does already exist", new ErrorResources(R.string.an_alliance_with_that_name_does_already_exist, false));
    errorResourceMap.put("No permission.", new ErrorResources(R.string.no_permission, false));
    errorResourceMap.put("Insufficient parameters.", new ErrorResources(R.string.insufficient_parameters, false));
    errorResourceMap.put("Not enough resources available.", new ErrorResources(R.string.not_enough_resources_available, false));
    errorResourceMap.put("Not enough silver available.", new ErrorResources(R.string.not_enough_silver_available, false));
    errorResourceMap.put("Not enough gold available.", new ErrorResources(R.string.not_enough_gold_available, false));
    errorResourceMap.put("The name contains forbidden characters", new ErrorResources(R.string.the_name_contains_forbidden_characters, false));
    errorResourceMap.put("The name is blacklisted", new ErrorResources(R.string.the_name_is_blacklisted, false));
    errorResourceMap.put("The name is too long", new ErrorResources(R.string.the_name_is_too_long, false));
    errorResourceMap.put("The name is too short", new ErrorResources(R.string.the_name_is_too_short, false));
    errorResourceMap.put("Internal error.", new ErrorResources(R.string.internal_error, false));
    // Three spellings of the defending-units text (here, one earlier and one later) all resolve to
    // the same resource, so whichever variant arrives the user sees one message.
    errorResourceMap.put("Not allowed - Defending unitDictionary positioned at the destination habitat", new ErrorResources(R.string.not_allowed_defending_units_positioned_at_the_destination_habitat, false));
    errorResourceMap.put("Not allowed - destination's player is in vacation mode", new ErrorResources(R.string.castle_is_protected_by_vacation_protection, false));
    errorResourceMap.put("No response from login server.", new ErrorResources(R.string.no_response_from_login_server, false));
    errorResourceMap.put("Error", new ErrorResources(R.string.error, false));
    errorResourceMap.put("Login does not exist.", new ErrorResources(R.string.login_does_not_exist, false));
    errorResourceMap.put("login invalid", new ErrorResources(R.string.login_invalid, false));
    // SESSION_INVALID is exposed as a constant so callers can compare a text against it while
    // still getting the translated message from here.
    errorResourceMap.put(SESSION_INVALID, new ErrorResources(R.string.no_session, false));

    // Formatted entries start here. The placeholders in each key are literal characters, so the
    // map matches only text containing %d or %@ as written, not a filled-in message with real
    // numbers or names.
    errorResourceMap.put("You need %d but have only %d.\nDo you want to buy more %@?", new ErrorResources(R.string.you_need_xs_but_have_only_xs_ndo_you_want_to_buy_more_x, true));
    errorResourceMap.put("\"%@\" is offline!", new ErrorResources(R.string._is_offline, true));
    errorResourceMap.put("Please enter a nickname for the world \"%@\".", new ErrorResources(R.string.please_enter_a_nickname_for_the_world_x, true));
    errorResourceMap.put("\"%@\" is in maintenance!", new ErrorResources(R.string._is_in_maintenance, true));
    errorResourceMap.put("\"%@\" is full!", new ErrorResources(R.string._is_full, true));
    errorResourceMap.put("The name \"%@\" is already taken. A possible name is \"%@\".", new ErrorResources(R.string.the_name_x_is_already_taken_a_possible_name_is_x, true));

    // An alias that reuses the please_enter_content resource, so both texts show the same
    // translation.
    errorResourceMap.put("Please enter a message.", new ErrorResources(R.string.please_enter_content, false));

    errorResourceMap.put("No such report published", new ErrorResources(R.string.no_such_report_published, false));
    errorResourceMap.put("The login is not connected to this world", new ErrorResources(R.string.the_login_is_not_connected_to_this_world, false));
    errorResourceMap.put(TOO_MANY_LOGINS, new ErrorResources(R.string.the_login_is_locked_because_of_several_login_attempts_with_a_wrong_password, false));
    errorResourceMap.put("Could not create login.", new ErrorResources(R.string.could_not_create_login, false));
    errorResourceMap.put("Could not create player.", new ErrorResources(R.string.could_not_create_player, false));
    errorResourceMap.put("Already requested password in the last two hours.", new ErrorResources(R.string.already_requested_password_in_the_last_two, false));
    // The key contains the Unicode escapes exactly as written, so a text using plain ASCII double
    // quotes around the server name does not match this entry.
    errorResourceMap.put("Do you want to delete this game on server \u201e%@\u201c?", new ErrorResources(R.string.do_you_want_to_delete_this_game_on_server_x, true));
    errorResourceMap.put("Not enough unitDictionary.", new ErrorResources(R.string.not_enough_units, false));
    errorResourceMap.put("No market available.", new ErrorResources(R.string.no_market_available, false));
    errorResourceMap.put("The email has already been used", new ErrorResources(R.string.the_email_has_already_been_used, false));
    errorResourceMap.put("No selection", new ErrorResources(R.string.no_selection, false));
    errorResourceMap.put("Select at least one castle", new ErrorResources(R.string.select_at_least_one_castle, false));
    errorResourceMap.put("Vacation mode is already active", new ErrorResources(R.string.vacation_mode_is_already_active, false));
    errorResourceMap.put("There are no more vacation hours remaining", new ErrorResources(R.string.there_are_no_more_vacation_remaining, false));
    errorResourceMap.put("Minimum vacation time is not reached", new ErrorResources(R.string.minimum_vacation_time_is_not_reached, false));
    errorResourceMap.put("The search text you entered is too short.", new ErrorResources(R.string.the_search_text_you_entered_is_too_short, false));
    // This formatted resource has no dedicated branch in getErrorMessage. It falls through to the
    // final else and receives the selected habitat's range in fields as its only argument.
    errorResourceMap.put("No actions available. Castle is too far away. Troops of selected castle are only trained for distances up to %d fields.", new ErrorResources(R.string.no_actions_available_castle_is_too_far_away_troops_of_selected_castle_are_only_trained_for_distances_up_to_xs_fields, true));
    errorResourceMap.put("Cannot defend renegade habitat", new ErrorResources(R.string.cannot_defend_renegade_habitat, false));
    errorResourceMap.put("Please assign more transport unitDictionary or reduce the amount of resources.", new ErrorResources(R.string.please_assign_more_transport_units_or_reduce_the_amount_of_resources, false));
    errorResourceMap.put("Insuffient Capacity", new ErrorResources(R.string.insuffient_capacity, false));
    errorResourceMap.put("The facebookid has already been used", new ErrorResources(R.string.the_facebookid_has_already_been_used, false));
    errorResourceMap.put(FB_INVALID_LOGIN, new ErrorResources(R.string.error_validating_access_token_user_has_not_authorized_application, false));
    errorResourceMap.put(FB_TOKEN_EXPIRED, new ErrorResources(R.string.the_session_has_been_invalidated_because_the_user_has_changed_the_password, false));
    errorResourceMap.put(FB_TOKEN_LOGGED_OUT, new ErrorResources(R.string.error_validating_access_token_the_session_is_invalid_because_the_user_logged_out, false));
    // This key equals FB_INVALID_LOGIN, so HashMap replaces the entry put three lines earlier;
    // both carry the same resource id and a false flag, so lookups return the same result either
    // way.
    errorResourceMap.put(FB_TOKEN_APP_UNLINKED, new ErrorResources(R.string.error_validating_access_token_user_has_not_authorized_application, false));
    // Maps a load failure onto the parse-failure translation, so the user sees the same text for
    // either case.
    errorResourceMap.put("Gamemodel could not be loaded", new ErrorResources(R.string.could_not_parse_server_output, false));
    errorResourceMap.put("Insufficient values. Please contact support@dorrefen.com.", new ErrorResources(R.string.insufficient_values_please_contact_support_dorrefen_com, false));
    errorResourceMap.put("Gold amount has changed.", new ErrorResources(R.string.gold_amount_has_changed, false));
    errorResourceMap.put("Not allowed - Defending units positioned at the destination habitat", new ErrorResources(R.string.not_allowed_defending_units_positioned_at_the_destination_habitat, false));
    errorResourceMap.put("Habitat has owner", new ErrorResources(R.string.habitat_has_owner, false));
    errorResourceMap.put("Troops are too slow to arrive with selected transit", new ErrorResources(R.string.troops_are_too_slow_to_arrive_with_selected_transit, false));
    // A key with a trailing period and one without are distinct keys; "No such transit" without
    // its period would miss this entry and come back as raw text.
    errorResourceMap.put("No such transit.", new ErrorResources(R.string.no_such_transit, false));
  }

  /**
   * One lookup result: either a translated resource with a non-zero tranlationString and
   * mustFormat saying whether arguments are needed, or, for unknown texts, the raw text in msg
   * with tranlationString left at 0.
   */
  public static class ErrorResources {
    /**
     * 0 serves as the no-translation marker that getErrorMessage tests; an entry built with id 0
     * would be read as raw text, and its msg, still null, would be returned.
     */
    public int tranlationString = 0;
    /**
     * Set only by the String constructor; null for every entry in the map.
     */
    public String msg;
    /**
     * Stays false for raw-text entries; for map entries it decides whether getErrorMessage passes
     * format arguments.
     */
    public boolean mustFormat;

    /**
     * Leaves msg null; getErrorMessage does not read msg for these entries because their id is
     * non-zero.
     */
    public ErrorResources(int translation, boolean mustFormat) {
      this.tranlationString = translation;
      this.mustFormat = mustFormat;
    }

    /**
     * Used for texts absent from the map, so the caller still gets something it can show: the text
     * itself.
     */
    public ErrorResources(String msg) {
      this.msg = msg;
    }
  }

  /**
   * The fallback is not cached: each unknown text yields a new ErrorResources and the map stays
   * unchanged. Example: getError("Not enough gold") returns the shared map entry, while
   * getError("xyz") returns a fresh entry with msg "xyz" and id 0.
   */
  public static ErrorResources getError(final String errorID) {
    return errorResourceMap.containsKey(errorID) ? errorResourceMap.get(errorID) : new ErrorResources(errorID);
  }

  /**
   * Resolves an error text in one of three ways, chosen from the looked-up entry. The context is
   * not touched for unknown texts and is used only for getString on unformatted ones. Session,
   * world and habitat state are read only on the formatted path.
   */
  public static String getErrorMessage(String errorId, BkContext context) {
    ErrorResources errorResource = getError(errorId);
    String msg;
    // Example: "Server gone" finds no entry, so the fallback has id 0 and the method returns
    // "Server gone" unchanged. A null errorId also takes this path, because HashMap finds no null
    // key, and the method returns null.
    if (errorResource.tranlationString == 0) {
      msg = errorResource.msg;
    } else {
      // Arguments are chosen by comparing resource ids, not map keys. A newly added formatted
      // resource needs its own branch here, or it silently gets the habitat-range argument from
      // the final else.
      if (errorResource.mustFormat) {
        // Each branch in this chain reads state from the context: the session's player, the
        // selected world or the selected habitat. Those objects must exist when a formatted text
        // is resolved, since the chain dereferences them without checks.
        if (errorResource.tranlationString == R.string.you_need_xs_but_have_only_xs_ndo_you_want_to_buy_more_x) {
          msg = context.getString(errorResource.tranlationString, context.session.player.getGold(), context.session.player.getGold());
        } else if (errorResource.tranlationString == R.string._is_offline) {
          // The world-related texts (offline, nickname prompt, maintenance, full, delete) each
          // take one argument, the selected world's name. A world named Alpha, for instance, is
          // inserted into the offline translation in place of its placeholder.
          msg = context.getString(errorResource.tranlationString, context.worlds.getSelected().name);
        } else if (errorResource.tranlationString == R.string.please_enter_a_nickname_for_the_world_x) {
          msg = context.getString(errorResource.tranlationString, context.worlds.getSelected().name);
        } else if (errorResource.tranlationString == R.string._is_in_maintenance) {
          msg = context.getString(errorResource.tranlationString, context.worlds.getSelected().name);
        } else if (errorResource.tranlationString == R.string._is_full) {
          msg = context.getString(errorResource.tranlationString, context.worlds.getSelected().name);
        } else if (errorResource.tranlationString == R.string.the_name_x_is_already_taken_a_possible_name_is_x) {
          // Fills the name-taken message from the current player's nickname, read from the
          // session's player.
          msg = context.getString(errorResource.tranlationString, context.session.player.getNick(), context.session.player.getNick());
        } else if (errorResource.tranlationString == R.string.do_you_want_to_delete_this_game_on_server_x) {
          msg = context.getString(errorResource.tranlationString, context.worlds.getSelected().name);
        } else if (errorResource.tranlationString == R.string.there_are_less_resources_available_so_the_cost_increases_to_x1_d_gold_coins_you_possess_x2_d_gold_coins) {
          // Passes two numbers: the restock cost computed by
          // HabitatUtils.calculateRestockGoldAmount from the context, and the player's current
          // gold.
          msg = context.getString(errorResource.tranlationString, HabitatUtils.calculateRestockGoldAmount(context), context.session.player.getGold());
        } else {
          // This is the fallback for every other formatted resource. It passes exactly one
          // argument, the selected habitat's range in fields (its points over the transit
          // distance multiplier), and requires a selected habitat.
          msg = context.getString(errorResource.tranlationString, (int) (context.session.getSelectedHabitat().getPoints() / context.session.defaultvalues.transitDistanceMultiplier));
        }
      } else { // String without arguments, just use translation
        // Plain translation: getString receives only the id, so the resource text comes back as
        // stored. Example: "Not enough gold" resolves to the not_enough_gold translation.
        msg = context.getString(errorResource.tranlationString);
      }
    }
    // msg is assigned on every path before this point; it is null only when the fallback entry
    // carried a null text.
    return msg;
  }

  /**
   * @return true if this error relates to a facebook session problem.
   */
  public static boolean isFacebookError(String pErrorMessage) {
    // Equality is tested with compareTo == 0, which for String gives the same answer as equals on
    // non-null input. A null argument makes compareTo throw NullPointerException, so callers must
    // pass a non-null text. FB_TOKEN_APP_UNLINKED is not listed, yet its text equals
    // FB_INVALID_LOGIN, so it is recognised too.
    return FB_INVALID_LOGIN.compareTo(pErrorMessage) == 0
        || FB_INVALID_LOGIN.compareTo(pErrorMessage) == 0
        || FB_TOKEN_EXPIRED.compareTo(pErrorMessage) == 0
        || FB_TOKEN_LOGGED_OUT.compareTo(pErrorMessage) == 0;
  }
}
