/*
 * Propagates interval messages for one node across two bowl trees matched by bowl index: one tree
 * holds lower bounds and the other holds upper bounds. updateBowl reads the bowl from both trees
 * and fills missing incoming messages with all-ones tables. It then recomputes lambda, pi and BEL,
 * and after that the lambda_u messages for the bowls from getLambdaToBowl and the pi_y messages
 * for the bowls from getPiToBowl, writing each result back into the bowls. Where incoming pi
 * messages are intervals, it tries every lower/upper choice across the pis in and keeps the
 * smallest first value for the lower tree and the largest for the upper tree. CalcFunctionsIPEImpl
 * does the arithmetic, while validArcs and allArcs choose which outgoing arcs are refreshed.
 */
package EvlaTec.impl;

import EvlaTec.ArcsIPE;
import DordeVio.Bowl2U;
import EvlaTec.BowlTreeIPE;
import EvlaTec.CalcFunctionsIPE;
import EvlaTec.MessagePropagationIPE;

import embayes.data.CategoricalProbability;
import embayes.data.CategoricalVariable;
import embayes.data.DataFactory;
import embayes.data.impl.DataBasicFactory;

/**
 * Implements the MessagePropagationIPE interface.
 * @see MessagePropagationIPE
 */
public class MessagePropagationIPEImpl implements MessagePropagationIPE {

    private BowlTreeIPE bt;
    /**
     * Both trees are read with the same index, so bowl i in btLower and bowl i in btUpper must
     * describe the same node. Every update writes the lower end of each interval here and the
     * upper end to btUpper.
     */
    private BowlTreeIPE btLower;
    private BowlTreeIPE btUpper;
    /**
     * Holds all the numeric rules (lambda, pi, BEL, ro, lambda_u, pi_y); this class only chooses
     * which inputs to pass and keeps the extreme results.
     */
    private CalcFunctionsIPE calc;
    /**
     * Builds every new probability table here, including the all-ones placeholders made by
     * createProbability.
     */
    private DataFactory factory;

    /**
     * Creates a new MessagePropagationIPE.
     * @param btLower BowlTreeIPE to propaget the lower messages.
     * @param btUpper BowlTreeIPE to propaget the upper messages.
     */
    public MessagePropagationIPEImpl(BowlTreeIPE btLower, BowlTreeIPE btUpper) {
        this.btLower = btLower;
        this.btUpper = btUpper;
        // A new calculator is made per instance, while the factory comes from
        // DataBasicFactory.getInstance.
        this.calc = new CalcFunctionsIPEImpl();
        this.factory = DataBasicFactory.getInstance();
    }

    /**
     * Updates the dual bowl in a dual bowl tree.
     * @param bowlIndex Index of the dual bowl that will be updated.
     * @param validArcs An array of messages receive sources.
     * @param allArcs Value to check if the updating uses evidential arcs or all the arcs (1 uses all the arcs).
     */
    public void updateBowl(int bowlIndex, ArcsIPE[] validArcs, int allArcs) {
        // Steps run in a fixed order: lambda, pi, BEL, lambda_u, then pi_y. Later steps read the
        // lambda and pi set by earlier ones, so moving a step would send messages built from old
        // values.
        Bowl2U bowlLower = btLower.getBowl(bowlIndex);
        Bowl2U bowlUpper = btUpper.getBowl(bowlIndex);

        // These locals are reassigned after each setter below, because the BEL and lambda_u steps
        // read the locals rather than calling the getters again.
        CategoricalProbability lambdaLower = bowlLower.getLambda();
        CategoricalProbability piLower = bowlLower.getPi();
        CategoricalProbability lambdasInLower[] = bowlLower.getLambdasIn();
        CategoricalProbability pisInLower[] = bowlLower.getPisIn();
        CategoricalProbability lambdas_uLower[] = bowlLower.getLambdas_u();
        CategoricalProbability pis_yLower[] = bowlLower.getPis_y();

        CategoricalProbability lambdaUpper = bowlUpper.getLambda();
        CategoricalProbability piUpper = bowlUpper.getPi();
        CategoricalProbability lambdasInUpper[] = bowlUpper.getLambdasIn();
        CategoricalProbability pisInUpper[] = bowlUpper.getPisIn();
        CategoricalProbability lambdas_uUpper[] = bowlUpper.getLambdas_u();
        CategoricalProbability pis_yUpper[] = bowlUpper.getPis_y();

        // Calculates Lambda from the lambdas in (missing lambdas in are set to 1)
        if (lambdasInLower.length != 0) {
            //Completes the lambdas in
            completeLambdasIn(lambdasInLower, bowlLower);
            // Completion replaces null entries with all-ones tables and stores them back in the
            // bowl, so calcLambda never receives a null entry; the upper tree is completed the
            // same way.
            completeLambdasIn(lambdasInUpper, bowlUpper);
            bowlLower.setLambda(this.calc.calcLambda(lambdasInLower));
            bowlUpper.setLambda(this.calc.calcLambda(lambdasInUpper));
            lambdaLower = bowlLower.getLambda();
            lambdaUpper = bowlUpper.getLambda();
        }
        // An observed node takes back its evidence lambda, whatever its children send.
        if (bowlLower.getVariable().isObserved()) {
            // Evidence gives a one-entry table: observed category index 0 yields positive
            // infinity, and any other index yields 0. It replaces the lambda computed from
            // children, and both trees get the same value, so the interval collapses to a point.
            double evidence = bowlLower.getVariable().getObservedCategoryIndex() == 0 ? Double.POSITIVE_INFINITY : 0;
            bowlLower.setLambda(this.factory.newCategoricalProbability(bowlLower.getVariable(), new double[]{evidence}));
            bowlUpper.setLambda(this.factory.newCategoricalProbability(bowlUpper.getVariable(), new double[]{evidence}));
            lambdaLower = bowlLower.getLambda();
            lambdaUpper = bowlUpper.getLambda();
        }
        // Calculates PiIn (if the variable does not have PisIn, these messages do not exist)
        if (pisInLower.length != 0) {
            //Creates an array with the number of possibilities of the pis in (base 2 each one).
            int nU = pisInLower.length;
            // Working arrays refilled on every combination; position i always holds the message
            // from pis in entry i.
            CategoricalProbability pisInL[] = new CategoricalProbability[nU];
            CategoricalProbability pisInU[] = new CategoricalProbability[nU];

            // Per-entry state for the enumeration: isLow says whether entry i currently uses the
            // lower tree's values, and contK counts how many combinations it has kept that choice.
            int contK[] = new int[nU];
            boolean isLow[] = new boolean[nU];
            //Initializes the contK array in ones and the isLow array in true, this means that the
            //lower quantity is being used at first.
            for (int cont = 0; cont < nU; cont++) {
                contK[cont] = 1;
                isLow[cont] = true;
            }
            //Completes the piIn
            completePisIn(pisInLower, bowlLower);
            completePisIn(pisInUpper, bowlUpper);
            //Uses all the possible combinations of the pis in its or intervals to obtain the
            // pi and its bel.
            for (int k = 0; k < ((int) Math.pow(2, nU)); k++) {
                // Entry i flips between lower and upper after 2^i uses, so at step k it uses upper
                // values exactly when bit i of k is set. For example, with nU = 2, the choices are
                // k=0 (low, low), k=1 (high, low), k=2 (low, high) and k=3 (high, high).
                for (int i = 0; i < nU; i++) {
                    //Use the low possibility for pi
                    //Makes a copy of the pis in
                    if (isLow[i]) {
                        // Both copies take the lower tree's values and differ only in their
                        // variables, so the two trees evaluate the same parent values against
                        // their own node probability.
                        pisInL[i] = this.factory.newCategoricalProbability(pisInLower[i].getVariables(), pisInLower[i].getValues(), 1);
                        pisInU[i] = this.factory.newCategoricalProbability(pisInUpper[i].getVariables(), pisInLower[i].getValues(), 1);
                        // After 2^i uses with the current choice, switch to the upper values and
                        // restart the count.
                        if (contK[i] == ((int) Math.pow(2, i))) {
                            isLow[i] = false;
                            contK[i] = 1;
                        } else {
                            contK[i]++;
                        }
                    }//Use the high possibility for pi
                    else {
                        //Makes a copy of the pis in. Use the upper to calculate the new pi
                        pisInL[i] = this.factory.newCategoricalProbability(pisInLower[i].getVariables(), pisInUpper[i].getValues(), 1);
                        // Both copies take the upper tree's values here, mirroring the low case.
                        pisInU[i] = this.factory.newCategoricalProbability(pisInUpper[i].getVariables(), pisInUpper[i].getValues(), 1);
                        if (contK[i] == ((int) Math.pow(2, i))) {//Then changes to use the low value
                            isLow[i] = true;
                            contK[i] = 1;
                        } else {
                            contK[i]++;
                        }
                    }
                }
                // The first combination seeds both bounds. Later ones replace the lower pi only
                // when entry 0 is smaller and the upper pi only when entry 0 is larger, and the
                // whole winning table is kept, including its other entries.
                if (k == 0) {
                    bowlLower.setPi(this.calc.calcPi(pisInL, bowlLower.getNodeProbability()));
                    bowlUpper.setPi(this.calc.calcPi(pisInU, bowlUpper.getNodeProbability()));
                    piLower = bowlLower.getPi();
                    piUpper = bowlUpper.getPi();
                } else {
                    CategoricalProbability tempProbLower = this.calc.calcPi(pisInL, bowlLower.getNodeProbability());
                    CategoricalProbability tempProbUpper = this.calc.calcPi(pisInU, bowlUpper.getNodeProbability());
                    if (tempProbLower.getValue(0) < piLower.getValue(0)) {
                        bowlLower.setPi(tempProbLower);
                        piLower = bowlLower.getPi();
                    }
                    if (tempProbUpper.getValue(0) > piUpper.getValue(0)) {
                        bowlUpper.setPi(tempProbUpper);
                        piUpper = bowlUpper.getPi();
                    }
                }
            }
        }

        // BEL needs both lambda and pi. Only the lower tree is checked, so the upper tree's lambda
        // and pi are expected to be set whenever the lower ones are.
        if (lambdaLower != null && piLower != null) {
            bowlLower.setBEL(this.calc.calcBEL(lambdaLower, piLower));
            bowlUpper.setBEL(this.calc.calcBEL(lambdaUpper, piUpper));
        }
        // Calculates Lambda_u
        for (int l = 0; l < lambdas_uLower.length; l++) {
            // Only arcs flagged in validArcs are updated, unless allArcs == 1, which forces all of
            // them.
            if (validArcs[bowlIndex].getLambdasArcs()[l] || allArcs == 1) {
                // Complete lambda_u
                completeLambdas_u(lambdas_uLower, bowlLower);
                // Filling nulls with all-ones tables on the first flagged arc makes the later
                // calls in this loop find nothing left to fill.
                completeLambdas_u(lambdas_uUpper, bowlUpper);

                // The bowl that message l is for; it supplies the variable passed to calcRo below.
                Bowl2U tempBowlLower = bowlLower.getLambdaToBowl(l);
                Bowl2U tempBowlUpper = bowlUpper.getLambdaToBowl(l);

                // No lambda_u is produced until this bowl has a lambda; lambdaUpper is then
                // assumed to be present too.
                if (bowlLower.checkLambda_uPossibility(tempBowlLower) && lambdaLower != null) {
                    CategoricalProbability tempProbLower = createProbability(bowlLower.getVariable());
                    CategoricalProbability tempProbUpper = createProbability(bowlUpper.getVariable());

                    // These are the start values for a running minimum and maximum: a candidate
                    // below 9999 replaces the lower bound and a candidate above 0 replaces the
                    // upper bound.
                    tempProbLower.setValue(0, 9999);
                    tempProbUpper.setValue(0, 0);

                    // The number of pis in decides whether ro comes straight from the node table
                    // (one entry) or from enumerating combinations.
                    int nU = pisInLower.length;

                    /*		Create an array with the number of possibilities of the pis in(base 2 each one).
                     */
                    CategoricalProbability pisInLowerX[] = new CategoricalProbability[nU];
                    CategoricalProbability pisInUpperX[] = new CategoricalProbability[nU];

                    int contK[] = new int[nU];
                    boolean isLow[] = new boolean[nU];
                    // Initializes the contK array in ones and the isLow array in true, this means that the lower quantity is being used at first                
                    for (int cont = 0; cont < nU; cont++) {
                        contK[cont] = 1;
                        isLow[cont] = true;
                    }

                    // With one pi in, ro0 and ro1 are read directly from entries 0 and 1 of each
                    // tree's node probability, so the bowl's node table must have at least two
                    // entries.
                    if (nU == 1) {
                        //					set the values of each relation conditional probabilities
                        double roLowerU_0 = bowlLower.getNodeProbability().getValue(0);
                        double roUpperU_0 = bowlUpper.getNodeProbability().getValue(0);
                        double roLowerU_1 = bowlLower.getNodeProbability().getValue(1);
                        double roUpperU_1 = bowlUpper.getNodeProbability().getValue(1);
                        //					calculate the possible values of lambda_u
                        if (lambdaLower.getValue(0) < 1) {
                            tempProbLower.setValue(0, this.calc.calcLambdaU(roUpperU_0, roLowerU_1, lambdaLower.getValue(0)));
                        } else {
                            if (lambdaLower.getValue(0) > 1) {
                                tempProbLower.setValue(0, this.calc.calcLambdaU(roLowerU_0, roUpperU_1, lambdaLower.getValue(0)));
                            } else {
                                tempProbLower.setValue(0, 1);
                            }
                        }
                        // The upper bound uses the opposite pairing in each branch, so the two
                        // calls bracket the range.
                        if (lambdaLower.getValue(0) < 1) {
                            tempProbUpper.setValue(0, this.calc.calcLambdaU(roLowerU_0, roUpperU_1, lambdaLower.getValue(0)));
                        } else {
                            if (lambdaLower.getValue(0) > 1) {
                                tempProbUpper.setValue(0, this.calc.calcLambdaU(roUpperU_0, roLowerU_1, lambdaLower.getValue(0)));
                            } else {
                                tempProbUpper.setValue(0, 1);
                            }
                        }
                        // The bounds from lambdaUpper keep the smaller lower and the larger upper.
                        if (lambdaUpper.getValue(0) < 1) {
                            tempProbLower.setValue(0, Math.min(tempProbLower.getValue(0), this.calc.calcLambdaU(roUpperU_0, roLowerU_1, lambdaUpper.getValue(0))));
                        } else {
                            if (lambdaUpper.getValue(0) > 1) {
                                tempProbLower.setValue(0, Math.min(tempProbLower.getValue(0), this.calc.calcLambdaU(roLowerU_0, roUpperU_1, lambdaUpper.getValue(0))));
                            } else {
                                tempProbLower.setValue(0, Math.min(tempProbLower.getValue(0), 1));
                            }
                        }
                        if (lambdaUpper.getValue(0) < 1) {
                            tempProbUpper.setValue(0, Math.max(tempProbUpper.getValue(0), this.calc.calcLambdaU(roLowerU_0, roUpperU_1, lambdaUpper.getValue(0))));
                        } else {
                            if (lambdaUpper.getValue(0) > 1) {
                                tempProbUpper.setValue(0, Math.max(tempProbUpper.getValue(0), this.calc.calcLambdaU(roUpperU_0, roLowerU_1, lambdaUpper.getValue(0))));
                            } else {
                                tempProbUpper.setValue(0, Math.max(tempProbUpper.getValue(0), 1));
                            }
                        }
                        // The stored table is read back into the local array so that this array
                        // matches what the bowl now holds.
                        bowlLower.setLambda_u(tempProbLower, l);
                        lambdas_uLower[l] = bowlLower.getLambdas_u()[l];
                        bowlUpper.setLambda_u(tempProbUpper, l);
                        lambdas_uUpper[l] = bowlUpper.getLambdas_u()[l];
                    } else {
                        // The general case enumerates 2^nU combinations in the same bit order as
                        // the pi step. With nU == 0 the loop still runs once, with empty arrays
                        // passed to calcRo.
                        for (int k = 0; k < ((int) Math.pow(2, nU)); k++) {
                            for (int i = 0; i < nU; i++) {
                                //Use the lower quantity for pi
                                if (isLow[i]) {	//Make un copy of the pis in  i	
                                    // As in the pi step, both copies take the same values and
                                    // differ only in their variables.
                                    pisInLowerX[i] = this.factory.newCategoricalProbability(pisInLower[i].getVariables(), pisInLower[i].getValues(), 1);
                                    pisInUpperX[i] = this.factory.newCategoricalProbability(pisInUpper[i].getVariables(), pisInLower[i].getValues(), 1);
                                    //Then change to use the upper value
                                    if (contK[i] == ((int) Math.pow(2, i))) {
                                        isLow[i] = false;
                                        contK[i] = 1;
                                    } else {
                                        contK[i]++;
                                    }
                                } else {	//Make un copy of the pis in i		
                                    //Use the upper to calculate the new pi
                                    pisInLowerX[i] = this.factory.newCategoricalProbability(pisInLower[i].getVariables(), pisInUpper[i].getValues(), 1);
                                    pisInUpperX[i] = this.factory.newCategoricalProbability(pisInUpper[i].getVariables(), pisInUpper[i].getValues(), 1);
                                    if (contK[i] == ((int) Math.pow(2, i))) {	//Then change to use the low value
                                        isLow[i] = true;
                                        contK[i] = 1;
                                    } else {
                                        contK[i]++;
                                    }
                                }
                            }

                            /*	depending of the probabilities && mass functions of each father(piIn,  lamdaIn) the value of roXu changes,
                             *	then find the lower and higher value of roXu.
                             */
                            double roLowerU_0 = this.calc.calcRo(pisInLowerX, bowlLower.getNodeProbability(), tempBowlLower.getVariable(), bowlLower.getVariable()).getValue(0);
                            double roLowerU_1 = this.calc.calcRo(pisInLowerX, bowlLower.getNodeProbability(), tempBowlLower.getVariable(), bowlLower.getVariable()).getValue(1);
                            double roUpperU_0 = this.calc.calcRo(pisInUpperX, bowlUpper.getNodeProbability(), tempBowlUpper.getVariable(), bowlUpper.getVariable()).getValue(0);
                            double roUpperU_1 = this.calc.calcRo(pisInUpperX, bowlUpper.getNodeProbability(), tempBowlUpper.getVariable(), bowlUpper.getVariable()).getValue(1);

                            double auxiliarLowerValue;
                            double auxiliarUpperValue;
                            //					 calculate the possible values of lambda_u
                            if (lambdaLower.getValue(0) < 1) {
                                auxiliarLowerValue = this.calc.calcLambdaU(roUpperU_0, roLowerU_1, lambdaLower.getValue(0));
                                auxiliarUpperValue = this.calc.calcLambdaU(roLowerU_0, roUpperU_1, lambdaLower.getValue(0));

                                if (auxiliarLowerValue < tempProbLower.getValue(0)) {
                                    tempProbLower.setValue(0, auxiliarLowerValue);
                                }
                                if (auxiliarUpperValue > tempProbUpper.getValue(0)) {
                                    tempProbUpper.setValue(0, auxiliarUpperValue);
                                }
                            } else {
                                if (lambdaLower.getValue(0) > 1) {
                                    auxiliarLowerValue = this.calc.calcLambdaU(roLowerU_0, roUpperU_1, lambdaLower.getValue(0));
                                    auxiliarUpperValue = this.calc.calcLambdaU(roUpperU_0, roLowerU_1, lambdaLower.getValue(0));
                                    if (auxiliarLowerValue < tempProbLower.getValue(0)) {
                                        tempProbLower.setValue(0, auxiliarLowerValue);
                                    }
                                    if (auxiliarUpperValue > tempProbUpper.getValue(0)) {
                                        tempProbUpper.setValue(0, auxiliarUpperValue);
                                    }
                                } else {
                                    // A lambda of exactly 1 contributes the candidate 1 to both
                                    // bounds.
                                    auxiliarLowerValue = 1;
                                    auxiliarUpperValue = 1;
                                    if (auxiliarLowerValue < tempProbLower.getValue(0)) {
                                        tempProbLower.setValue(0, auxiliarLowerValue);
                                    }
                                    if (auxiliarUpperValue > tempProbUpper.getValue(0)) {
                                        tempProbUpper.setValue(0, auxiliarUpperValue);
                                    }
                                }
                            }
                            // The upper end of the lambda interval is tried against the same
                            // combination, so the final bounds cover both ends of lambda across
                            // every combination.
                            if (lambdaUpper.getValue(0) < 1) {
                                auxiliarLowerValue = this.calc.calcLambdaU(roUpperU_0, roLowerU_1, lambdaUpper.getValue(0));
                                auxiliarUpperValue = this.calc.calcLambdaU(roLowerU_0, roUpperU_1, lambdaUpper.getValue(0));
                                if (auxiliarLowerValue < tempProbLower.getValue(0)) {
                                    tempProbLower.setValue(0, auxiliarLowerValue);
                                }
                                if (auxiliarUpperValue > tempProbUpper.getValue(0)) {
                                    tempProbUpper.setValue(0, auxiliarUpperValue);
                                }
                            } else {
                                if (lambdaUpper.getValue(0) > 1) {
                                    auxiliarLowerValue = this.calc.calcLambdaU(roLowerU_0, roUpperU_1, lambdaUpper.getValue(0));
                                    auxiliarUpperValue = this.calc.calcLambdaU(roUpperU_0, roLowerU_1, lambdaUpper.getValue(0));
                                    if (auxiliarLowerValue < tempProbLower.getValue(0)) {
                                        tempProbLower.setValue(0, auxiliarLowerValue);
                                    }
                                    if (auxiliarUpperValue > tempProbUpper.getValue(0)) {
                                        tempProbUpper.setValue(0, auxiliarUpperValue);
                                    }
                                } else {
                                    auxiliarLowerValue = 1;
                                    auxiliarUpperValue = 1;
                                    if (auxiliarLowerValue < tempProbLower.getValue(0)) {
                                        tempProbLower.setValue(0, auxiliarLowerValue);
                                    }
                                    if (auxiliarUpperValue > tempProbUpper.getValue(0)) {
                                        tempProbUpper.setValue(0, auxiliarUpperValue);
                                    }
                                }
                            }
                        }
                    }
                    //			 Possible values for lambda_u calculated. Set lambda_u with this values
                    bowlLower.setLambda_u(tempProbLower, l);
                    // Keeps the local array in step with the bowl after each write.
                    lambdas_uLower[l] = bowlLower.getLambdas_u()[l];
                    bowlUpper.setLambda_u(tempProbUpper, l);
                    lambdas_uUpper[l] = bowlUpper.getLambdas_u()[l];
                }
            }
        }
        // Calculate Pi_y
        if (lambdasInLower.length != 0) {
            // The buffers are one entry shorter than lambdas in, holding every incoming lambda
            // except the one from the bowl the pi_y is sent to.
            CategoricalProbability lambdasInTempLower[] = new CategoricalProbability[lambdasInLower.length - 1];
            CategoricalProbability lambdasInTempUpper[] = new CategoricalProbability[lambdasInLower.length - 1];
            // Each i is one outgoing pi_y, sent to the bowl returned by getPiToBowl(i).
            for (int i = 0; i < pis_yLower.length; i++) {
                // Arc flags come from validArcs[bowlIndex]. Passing allArcs == 1 ignores them and
                // updates every arc.
                if (validArcs[bowlIndex].getPisArcs()[i] || allArcs == 1) {
                    //get the corresponding temporal bowl of the pi_y of bowl i
                    Bowl2U tempBowlLower = bowlLower.getPiToBowl(i);
                    Bowl2U tempBowlUpper = bowlUpper.getPiToBowl(i);
                    // pi_y needs this bowl's pi; the lower tree's pi stands in for both trees in
                    // this check.
                    if (bowlLower.checkPi_yPossibility(tempBowlLower) && piLower != null) {
                        // k counts the entries copied. This relies on exactly one index j matching
                        // tempBowlLower, so that exactly length - 1 entries fill the buffers.
                        int k = 0;
                        // Remove the lambdaIn corresponding to the temporal bowl 
                        for (int j = 0; j < lambdasInLower.length; j++) {
                            // The comparison is by reference, so only the identical bowl object is
                            // excluded.
                            if (tempBowlLower != bowlLower.getPiToBowl(j)) {
                                lambdasInTempLower[k] = lambdasInLower[j];
                                lambdasInTempUpper[k] = lambdasInUpper[j];
                                k++;
                            }
                        }
                        //if no cyclic set the messages
                        boolean isObserved = bowlLower.getVariable().isObserved();
                        // The observed state and category index are passed on together. The pi
                        // used is the one already stored in the bowl earlier in this call.
                        int indexObserved = bowlLower.getVariable().getObservedCategoryIndex();
                        bowlLower.setPi_y(this.calc.calcPiY(lambdasInTempLower, bowlLower.getPi(), isObserved, indexObserved), i);
                        bowlUpper.setPi_y(this.calc.calcPiY(lambdasInTempUpper, bowlUpper.getPi(), isObserved, indexObserved), i);
                    }
                }
            }
        }
    }

    /**
     * Returns false at the first null entry; an empty array gives true.
     */
    private boolean verifyCompleteness(CategoricalProbability variables[]) {
        for (int i = 0; i < variables.length; i++) {
            if (variables[i] == null) {
                return false;
            }

        }
        return true;
    }

    /**
     * Pis in entry i pairs with the bowl from getLambdaToBowl(i). A missing entry becomes an
     * all-ones table over that bowl's variable and is registered in the bowl under that same bowl.
     */
    private void completePisIn(CategoricalProbability[] pis, Bowl2U bowl) {
        for (int i = 0; i < pis.length; i++) {
            if (pis[i] == null) {
                pis[i] = this.createProbability(bowl.getLambdaToBowl(i).getVariable());
                bowl.setProbabilityPiIn(pis[i], bowl.getLambdaToBowl(i));
            }
        }
    }

    /**
     * A missing lambda_u entry becomes an all-ones table over the variable of the bowl it is sent
     * to, and is stored back at the same index.
     */
    private void completeLambdas_u(CategoricalProbability[] lambda, Bowl2U bowl) {
        for (int i = 0; i < lambda.length; i++) {
            if (lambda[i] == null) {
                lambda[i] = this.createProbability(bowl.getLambdaToBowl(i).getVariable());
                bowl.setLambda_u(lambda[i], i);
            }
        }
    }

    /**
     * A missing lambda in becomes an all-ones table over this bowl's own variable, registered
     * under the bowl from getPiToBowl(i).
     */
    private void completeLambdasIn(CategoricalProbability[] lambdas, Bowl2U bowl) {
        for (int i = 0; i < lambdas.length; i++) {
            if (lambdas[i] == null) {
                lambdas[i] = this.createProbability(bowl.getVariable());
                bowl.setProbabilityLambdaIn(lambdas[i], bowl.getPiToBowl(i));
            }
        }
    }

    /**
     * Builds a table with one entry per category, each set to 1; for example, a variable with two
     * categories gives {1, 1}.
     */
    private CategoricalProbability createProbability(CategoricalVariable variable) {

        int numberValues = variable.numberCategories();
        double table[] = new double[numberValues];

        for (int i = 0; i < numberValues; i++) {
            table[i] = 1;
        }
        return this.factory.newCategoricalProbability(variable, table);
    }
}
