package com.dorrefen.bk.model.habitat;

import java.util.ArrayList;

/**
 * The Class HabitatKnowledges.
 * 
 */
public class HabitatKnowledges extends ArrayList<Integer> {
}
