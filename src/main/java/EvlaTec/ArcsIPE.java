package EvlaTec;

import DordeVio.Bowl2U;

/**
 * The arcs of one bowl that belong to the current spanning polytree: one flag per parent slot
 * (getLambdaToBowl(i)) and one per child slot (getPiToBowl(i)) of the bowl, all false at first.
 */
public class ArcsIPE {

	private Bowl2U bowl;
	private boolean[] lambdasArcs;
	private boolean[] pisArcs;

	public ArcsIPE(Bowl2U bowl) {
		this.bowl = bowl;
		// Flag i stands for the slot i of getLambdaToBowl or getPiToBowl, so both arrays take
		// their length from the bowl's own lambda and pi arrays.
		this.lambdasArcs = new boolean[bowl.getLambdas_u().length];
		this.pisArcs = new boolean[bowl.getPis_y().length];
	}

	public Bowl2U getBowl() {
		return bowl;
	}

	public boolean[] getLambdasArcs() {
		return lambdasArcs;
	}

	public boolean[] getPisArcs() {
		return pisArcs;
	}

	/**
	 * Makes valid the slot linked to the given neighbour bowl.
	 */
	public void setValid(Bowl2U neighbour) {
		// Compares bowls by identity and marks every slot that leads to neighbour, on both sides;
		// flags are only set here, so reuse of an object keeps earlier arcs.
		for (int i = 0; i < lambdasArcs.length; i++) {
			if (bowl.getLambdaToBowl(i) == neighbour) lambdasArcs[i] = true;
		}
		for (int i = 0; i < pisArcs.length; i++) {
			if (bowl.getPiToBowl(i) == neighbour) pisArcs[i] = true;
		}
	}
}
