package com.dorrefen.bk.model.alliance;

/**
 * A transit post of the alliance, built from a BkServerAllianceClashTransit. Everything it holds
 * comes from AllianceClash.
 */
public class AllianceTransitClash extends AllianceClash {
}
