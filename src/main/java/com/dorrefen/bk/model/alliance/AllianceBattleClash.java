package com.dorrefen.bk.model.alliance;

/**
 * A battle post of the alliance, built from a BkServerAllianceBattleClash. Everything it holds
 * comes from AllianceClash.
 */
public class AllianceBattleClash extends AllianceClash {
}
