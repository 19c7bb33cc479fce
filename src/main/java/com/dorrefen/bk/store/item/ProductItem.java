package com.dorrefen.bk.store.item;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.engine.utils.BkServerUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Product item.
 */
public class ProductItem {
    /**
     * The Id.
     */
    private String id; //ID of the product; used in calls parameters
    /**
     * The Sort.
     */
    private Integer sort; // Suggestion for a ordered display of the items; lower numbered items should be higher on the screen
    /**
     * The Price display.
     */
    private String priceDisplay = ""; // Already Price formatted (like '1,99 $')
    /**
     * The Internal product id.
     */
    private String internalProductId; // ID of the product from store
    /**
     * The Display name.
     */
    private String displayName;
    /**
     * The Pending.
     */
    private boolean pending = false;
    /**
     * Filled only by setPayload; they stay 0 or null until a payload is parsed.
     */
    private int worldId;
    private int playerId;
    private String worldName;
    private String playerName;
    private String developerPayload;

    /**
     * Instantiates a new product item with all required parameters.
     *
     * @param pObject the NSObject.
     * @return A instance of ProductItem.
     */
    public static ProductItem instantiateFromNSObject(NSObject pObject) {
        ProductItem data = new ProductItem();
        updateFromNSObject(data, pObject);
        return data;
    }

    /**
     * Update the product item with all required parameters.
     *
     * @param pData   The instance of product item.
     * @param pObject The NS object.
     */
    public static void updateFromNSObject(ProductItem pData, NSObject pObject) {
        if (pObject instanceof NSDictionary) {
            NSDictionary dict = (NSDictionary) pObject;
            NSObject obj;

            // Only id and sort come from the server object; the other fields are set through
            // setters or setPayload.
            obj = dict.get("id");
            if (obj != null) {
                pData.id = BkServerUtils.getStringFrom(obj);
            }

            obj = dict.get("sort");
            if (obj != null) {
                // sort is an Integer, so a missing key leaves it null, which is distinct from an
                // explicit 0.
                pData.sort = BkServerUtils.getIntFrom(obj);
            }
        }
    }

    /**
     * Sets payload.
     *
     * @param developerPayload the developer payload
     */
    public void setPayload(String developerPayload) {
        this.developerPayload = developerPayload;

        // The raw payload is stored before parsing, so getDeveloperPayload returns it even if
        // parsing fails. Keys are read in order, and a failure keeps earlier assignments. For
        // example, a payload without worldId updates playerId and playerName, but worldId and
        // worldName keep their old values.
        try {
            JSONObject developerPayloadJO = new JSONObject(developerPayload);
            playerId = developerPayloadJO.getInt("playerId");
            playerName = developerPayloadJO.getString("playerName");
            worldId = developerPayloadJO.getInt("worldId");
            worldName = developerPayloadJO.getString("worldName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets developer payload.
     *
     * @return the developer payload
     */
    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String toString() {
        return "productid:" + id;
    }

    /**
     * Gets the id of the product.
     *
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * Sets id.
     *
     * @param id the id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Gets the sort order of the product.
     *
     * @return the sort
     */
    public Integer getSort() {
        return sort;
    }

    /**
     * Sets sort.
     *
     * @param sort the sort
     */
    public void setSort(Integer sort) {
        this.sort = sort;
    }

    /**
     * Gets the display of the price.
     *
     * @return the price display
     */
    public String getPriceDisplay() {
        return priceDisplay;
    }

    /**
     * Sets price display.
     *
     * @param priceDisplay the price display
     */
    public void setPriceDisplay(String priceDisplay) {
        this.priceDisplay = priceDisplay;
    }

    /**
     * Gets the id of the associated product for the active store.
     *
     * @return the internal product id
     */
    public String getInternalProductId() {
        return internalProductId;
    }

    /**
     * Sets internal product id.
     *
     * @param internalProductId the internal product id
     */
    public void setInternalProductId(String internalProductId) {
        this.internalProductId = internalProductId;
    }

    /**
     * Gets the name of the product to be displayed.
     *
     * @return the display name
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Sets display name.
     *
     * @param displayName the display name
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Is pending boolean.
     *
     * @return the boolean
     */
    public boolean isPending() {
        return pending;
    }

    /**
     * Sets pending.
     *
     * @param pending the pending
     */
    public void setPending(boolean pending) {
        this.pending = pending;
    }

    /**
     * Gets player name.
     *
     * @return the player name
     */
    public String getPlayerName() {
        return playerName;
    }

    /**
     * Sets player name.
     *
     * @param playerName the player name
     */
    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    /**
     * Gets world name.
     *
     * @return the world name
     */
    public String getWorldName() {
        return worldName;
    }

    /**
     * Sets world name.
     *
     * @param worldName the world name
     */
    public void setWorldName(String worldName) {
        this.worldName = worldName;
    }

    /**
     * Gets comparable payload for the given costumer IDs.
     *
     * @param developerPayload the developer payload
     * @return the comparable payload
     */
    public static String getComparablePayload(String developerPayload) {
        // On a parse failure this returns what was built so far. That is "" if playerId could not
        // be read, or "7|" if only worldId failed.
        String comparablePayload = "";
        try {
            JSONObject developerPayloadJO = new JSONObject(developerPayload);
            // Builds the same "playerId|worldId" shape as the instance method, so the two can be
            // compared as strings.
            comparablePayload += developerPayloadJO.getString("playerId") + "|";
            comparablePayload += developerPayloadJO.getString("worldId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return comparablePayload;
    }

    /**
     * Gets comparable payload for a costumer IDs.
     *
     * @return the comparable payload
     */
    public String getComparablePayload() {
        // Uses the ints parsed by setPayload, e.g. playerId 7 and worldId 3 give "7|3". Before any
        // successful parse this returns "0|0".
        return playerId + "|" + worldId;
    }
}
