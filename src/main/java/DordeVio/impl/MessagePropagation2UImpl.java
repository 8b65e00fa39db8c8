package DordeVio.impl;

import DordeVio.Bowl2U;
import DordeVio.BowlTree2U;
import DordeVio.CalcFunctions2U;
import DordeVio.MessagePropagation2U;

import embayes.data.CategoricalProbability;
import embayes.data.CategoricalVariable;
import embayes.data.DataFactory;
import embayes.data.impl.DataBasicFactory;

/**
 * Propagates interval messages for one node. Each node has a lower-bound bowl in btLower and an
 * upper-bound bowl in btUpper at the same index, and every step updates both so the two trees stay
 * in step.
 */
public class MessagePropagation2UImpl implements MessagePropagation2U {
  
  private BowlTree2U bt;
  
  private BowlTree2U btLower;
  
  private BowlTree2U btUpper;
  
  // calculate values
  private CalcFunctions2U calc;
  
  // creates the probabilities
  private DataFactory factory;
  
  /**
   * Boxed constant 1.0 held on the instance.
   */
  private Double constante = new Double(1.0);
  
  public MessagePropagation2UImpl(BowlTree2U btLower, BowlTree2U btUpper) {
    this.btLower = btLower;
    this.btUpper = btUpper;
    this.calc = new CalcFunctions2UImpl();
    this.factory = DataBasicFactory.getInstance();
  }
  
  /**
   * Order matters: lambda is computed first, then pi, then BEL from both, then the messages to the
   * parents and finally those to the children. Each later step reads the values set by the earlier
   * ones.
   */
  @Override
  public void updateBowl(int bowlIndex) {
    Bowl2U bowlLower = btLower.getBowl(bowlIndex);
    Bowl2U bowlUpper = btUpper.getBowl(bowlIndex);
    
    CategoricalProbability lambdaLower = bowlLower.getLambda();
    CategoricalProbability piLower = bowlLower.getPi();
    CategoricalProbability[] lambdasInLower = bowlLower.getLambdasIn();
    CategoricalProbability[] pisInLower = bowlLower.getPisIn();
    CategoricalProbability[] lambdas_uLower = bowlLower.getLambdas_u();
    CategoricalProbability[] pis_yLower = bowlLower.getPis_y();
    
    CategoricalProbability lambdaUpper = bowlUpper.getLambda();
    CategoricalProbability piUpper = bowlUpper.getPi();
    CategoricalProbability[] lambdasInUpper = bowlUpper.getLambdasIn();
    CategoricalProbability[] pisInUpper = bowlUpper.getPisIn();
    CategoricalProbability[] lambdas_uUpper = bowlUpper.getLambdas_u();
    CategoricalProbability[] pis_yUpper = bowlUpper.getPis_y();

    /**
     * Only update the lambda if there is at least one son.
     */
    if (lambdasInLower.length != 0) {
      // Null child messages are replaced with all-ones tables so calcLambda never sees null. The
      // bowls keep these tables for later calls.
      completeLambdasIn(lambdasInLower, bowlLower);
      completeLambdasIn(lambdasInUpper, bowlUpper);
      
      bowlLower.setLambda(calc.calcLambda(lambdasInLower));
      bowlUpper.setLambda(calc.calcLambda(lambdasInUpper));
      
      lambdaLower = bowlLower.getLambda();
      lambdaUpper = bowlUpper.getLambda();
    }
    
    /**
     * If the node is observed.
     */
    if (btLower.getBowl(bowlIndex).getVariable().isObserved()) {
      CategoricalVariable var = btLower.getBowl(bowlIndex).getVariable();
      double[] observedValue = new double[var.numberCategories()];
      int indexObserved = var.getObservedCategoryIndex();
      for (int i = 0; i < observedValue.length; i++) {
        if (indexObserved == i) {
          observedValue[i] = 1;
        } else {
          observedValue[i] = 0;
        }
      }
      
      // Category 0 observed gives a lambda of +infinity; any other category gives 0. Lower and
      // upper get the same value because the evidence is exact.
      if (indexObserved == 0) {
        bowlLower.setLambda(factory.newCategoricalProbability(var, new double[]{Double.POSITIVE_INFINITY}));
        bowlUpper.setLambda(factory.newCategoricalProbability(var, new double[]{Double.POSITIVE_INFINITY}));
        
        lambdaLower = bowlLower.getLambda();
        lambdaUpper = bowlUpper.getLambda();
      } else {
        bowlLower.setLambda(factory.newCategoricalProbability(var, new double[]{0}));
        bowlUpper.setLambda(factory.newCategoricalProbability(var, new double[]{0}));
        
        lambdaLower = bowlLower.getLambda();
        lambdaUpper = bowlUpper.getLambda();
      }
    }

    /**
     * Only update the pi if there is at least one parent.
     */
    if (pisInLower.length != 0) {
      // Each of the nU parents sends a lower and an upper pi. Every one of the 2^nU lower/upper
      // combinations is tried, and the extreme results are kept.
      int nU = pisInLower.length;
      CategoricalProbability[] pisInL = new CategoricalProbability[nU];
      CategoricalProbability[] pisInU = new CategoricalProbability[nU];
      int[] contK = new int[nU];
      boolean[] isLow = new boolean[nU];
      // contK[i] counts the iterations left before parent i switches sides. Every parent starts on
      // the lower side.
      for (int cont = 0; cont < nU; cont++) {
        contK[cont] = 1;
        isLow[cont] = true;
      }
      
      // completes pis with all ones if they are null
      completePisIn(pisInLower, bowlLower);
      completePisIn(pisInUpper, bowlUpper);
      
      // Parent i switches between lower and upper every 2^i iterations. For nU = 2 the order is
      // (L,L), (U,L), (L,U), (U,U), so each combination is visited exactly once.
      for (int k = 0; k < (int) Math.pow(2, nU); k++) {// 2^n mixes
        // The cycle creates the mixes
        for (int i = 0; i < nU; i++) {
          if (isLow[i]) {
            pisInL[i] = factory.newCategoricalProbability(pisInLower[i]
                .getVariables(), pisInLower[i].getValues(), 1);
            pisInU[i] = factory.newCategoricalProbability(pisInUpper[i]
                .getVariables(), pisInLower[i].getValues(), 1);
            if (contK[i] == (int) Math.pow(2, i)) {
              isLow[i] = false;
              contK[i] = 1;
            } else {
              contK[i]++;
            }
          } else {
            pisInL[i] = factory.newCategoricalProbability(pisInLower[i]
                .getVariables(), pisInUpper[i].getValues(), 1);
            pisInU[i] = factory.newCategoricalProbability(pisInUpper[i]
                .getVariables(), pisInUpper[i].getValues(), 1);
            if (contK[i] == (int) Math.pow(2, i)) {
              isLow[i] = true;
              contK[i] = 1;
            } else {
              contK[i]++;
            }
          }
        }

        // First calculation that will be atributed to Pi Lower and Pi Upper
        if (k == 0) {
          bowlLower.setPi(calc.calcPi(pisInL, bowlLower.getNodeProbability()));
          bowlUpper.setPi(calc.calcPi(pisInU, bowlUpper.getNodeProbability()));
          
          piLower = bowlLower.getPi();
          piUpper = bowlUpper.getPi();
        } 
        // The others
        else {
          CategoricalProbability tempProbLower = calc.calcPi(pisInL, bowlLower.getNodeProbability());
          CategoricalProbability tempProbUpper = calc.calcPi(pisInU, bowlUpper.getNodeProbability());
          
          // The lower bowl keeps the smallest value 0 over all combinations, and the upper bowl
          // keeps the largest.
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

    /**
     * Only update the BEL if there is at least one parent and one son.
     */
    if (lambdaLower != null && piLower != null) {
      bowlLower.setBEL(calc.calcBEL(lambdaLower, piLower));
      bowlUpper.setBEL(calc.calcBEL(lambdaUpper, piUpper));
    }

    /**
     * Calculates the different messages for each parent [Eq. 2.25] creation of
     * the new lambdas with the pis only for n-1 of n parents each lambda
     */
    for (int i = 0; i < lambdas_uLower.length; i++) {// number of possible
      // messages
      // completes lambdas_u[i] and lambdas_u_upper{i} with all ones if they are
      // null
      completeLambdas_u(lambdas_uLower, bowlLower);
      completeLambdas_u(lambdas_uUpper, bowlUpper);
      
      Bowl2U tempBowlLower = bowlLower.getLambdaToBowl(i);
      Bowl2U tempBowlUpper = bowlUpper.getLambdaToBowl(i);
      
      // The message to parent i is left as it is when the bowl rejects it or when there is no
      // lambda yet.
      if (!bowlLower.checkLambda_uPossibility(tempBowlLower)) {
        // The normalization will be made by calcPi
      } else {
        if (lambdaLower == null) {
          // The normalization will be made by calcPi
        } else {
          // a new probability over the bowl's variable holds the bounds
          CategoricalProbability tempProbLower = createProbability(bowlLower
              .getVariable());
          CategoricalProbability tempProbUpper = createProbability(bowlUpper
              .getVariable());
          // start values for the minimum and the maximum
          tempProbLower.setValue(0, 9999);
          tempProbUpper.setValue(0, 0);
          int nU = pisInLower.length;
          
          // The arrays hold nU-1 entries, one for every parent except i, the parent the message
          // goes to.
          CategoricalProbability[] pisInLowerX = new CategoricalProbability[nU - 1];
          CategoricalProbability[] pisInUpperX = new CategoricalProbability[nU - 1];
          int[] contK = new int[nU - 1];
          boolean[] isLow = new boolean[nU - 1];
          for (int cont = 0; cont < nU - 1; cont++) {
            contK[cont] = 1;
            isLow[cont] = true;
          }
          
          // If the evidence node has only one father
          if (nU == 1) {
            double roLowerU_0 = bowlLower.getNodeProbability().getValue(0);
            double roUpperU_0 = bowlUpper.getNodeProbability().getValue(0);
            double roLowerU_1 = bowlLower.getNodeProbability().getValue(1);
            double roUpperU_1 = bowlUpper.getNodeProbability().getValue(1);
            // The side of 1 that lambda falls on decides which pair of ro bounds gives the lower
            // result and which gives the upper. A lambda equal to 1 gives a message of exactly 1.
            if (lambdaLower.getValue(0) < 1) {
              tempProbLower.setValue(0, calc.calcLambdaU(roUpperU_0, roLowerU_1,
                  lambdaLower.getValue(0)));
              tempProbUpper.setValue(0, calc.calcLambdaU(roLowerU_0, roUpperU_1,
                  lambdaLower.getValue(0)));
            } else if (lambdaLower.getValue(0) > 1) {
              tempProbLower.setValue(0, calc.calcLambdaU(roLowerU_0, roUpperU_1,
                  lambdaLower.getValue(0)));
              tempProbUpper.setValue(0, calc.calcLambdaU(roUpperU_0, roLowerU_1,
                  lambdaLower.getValue(0)));
            } else {
              tempProbLower.setValue(0, 1);
              tempProbUpper.setValue(0, 1);
            }
            
            // The bounds from lambdaUpper keep the smaller lower and the larger upper.
            if (lambdaUpper.getValue(0) < 1) {
              tempProbLower.setValue(0, Math.min(tempProbLower.getValue(0), calc.calcLambdaU(roUpperU_0, roLowerU_1,
                  lambdaUpper.getValue(0))));
              tempProbUpper.setValue(0, Math.max(tempProbUpper.getValue(0), calc.calcLambdaU(roLowerU_0, roUpperU_1,
                  lambdaUpper.getValue(0))));
            } else if (lambdaUpper.getValue(0) > 1) {
              tempProbLower.setValue(0, Math.min(tempProbLower.getValue(0), calc.calcLambdaU(roLowerU_0, roUpperU_1,
                  lambdaUpper.getValue(0))));
              tempProbUpper.setValue(0, Math.max(tempProbUpper.getValue(0), calc.calcLambdaU(roUpperU_0, roLowerU_1,
                  lambdaUpper.getValue(0))));
            } else {
              tempProbLower.setValue(0, Math.min(tempProbLower.getValue(0), 1));
              tempProbUpper.setValue(0, Math.max(tempProbUpper.getValue(0), 1));
            }
            
            bowlLower.setLambda_u(tempProbLower, i);
            lambdas_uLower[i] = bowlLower.getLambdas_u()[i];
            
            bowlUpper.setLambda_u(tempProbUpper, i);
            lambdas_uUpper[i] = bowlUpper.getLambdas_u()[i];
          }// If the evidence node has more than one father
          else {
            // The same switching scheme as in the pi step runs over the nU-1 remaining parents,
            // giving 2^(nU-1) combinations.
            for (int k = 0; k < (int) Math.pow(2, nU - 1); k++) {// 2^(n - 1) mixes
              // j indexes the reduced arrays and only moves forward for the parents that are kept,
              // so parent m maps to slot m or m-1.
              int j = 0;
              for (int m = 0; m < nU; m++) {
                if (m != i && true) { // TODO Verify
                  if (isLow[j]) {
                    pisInLowerX[j] = factory.newCategoricalProbability(
                        pisInLower[m].getVariables(), pisInLower[m].getValues(), 1);
                    pisInUpperX[j] = factory.newCategoricalProbability(
                        pisInUpper[m].getVariables(), pisInLower[m].getValues(), 1);
                    if (contK[j] == (int) Math.pow(2, j)) {
                      isLow[j] = false;
                      contK[j] = 1;
                    } else {
                      contK[j]++;
                    }
                    j++;
                  } else {
                    pisInLowerX[j] = factory.newCategoricalProbability(
                        pisInLower[m].getVariables(), pisInUpper[m].getValues(), 1);
                    pisInUpperX[j] = factory.newCategoricalProbability(
                        pisInUpper[m].getVariables(), pisInUpper[m].getValues(), 1);
                    if (contK[j] == (int) Math.pow(2, j)) {
                      isLow[j] = true;
                      contK[j] = 1;
                    } else {
                      contK[j]++;
                    }
                    j++;
                  }
                }
              }
              // atributes the mixes to the variable roi = [roiMin, roiMax]
              // calcRo gives ro for u_i true and false under this combination. The first call uses
              // the lower bowl and the second uses the upper bowl.
              double[] roLowUpper = calc.calcRo(pisInLowerX, bowlLower.getNodeProbability(),
                  tempBowlLower.getVariable(), bowlLower.getVariable());
              double roLowerU_0 = roLowUpper[0];
              double roLowerU_1 = roLowUpper[1];
              
              roLowUpper = calc.calcRo(pisInUpperX, bowlUpper.getNodeProbability(),
                  tempBowlUpper.getVariable(), bowlUpper.getVariable());
              double roUpperU_0 = roLowUpper[0];
              double roUpperU_1 = roLowUpper[1];
              
              double auxiliarLowerValue, auxiliarUpperValue;
              // Each candidate only widens the interval. The lower bound can only go down and the
              // upper bound can only go up, across all combinations and both lambdas.
              if (lambdaLower.getValue(0) < 1) {
            	auxiliarLowerValue = calc.calcLambdaU(roUpperU_0, roLowerU_1,
                        lambdaLower.getValue(0));
            	auxiliarUpperValue = calc.calcLambdaU(roLowerU_0, roUpperU_1,
                        lambdaLower.getValue(0));
            	if (auxiliarLowerValue < tempProbLower.getValue(0)) {
            	  tempProbLower.setValue(0, auxiliarLowerValue);
            	}
            	if (auxiliarUpperValue > tempProbUpper.getValue(0)) {
            	  tempProbUpper.setValue(0, auxiliarUpperValue);
            	}
              } else if (lambdaLower.getValue(0) > 1) {
            	auxiliarLowerValue = calc.calcLambdaU(roLowerU_0, roUpperU_1,
            	        lambdaLower.getValue(0));
            	auxiliarUpperValue = calc.calcLambdaU(roUpperU_0, roLowerU_1,
            	        lambdaLower.getValue(0));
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
                            
              // Same bounds using the upper lambda
              if (lambdaUpper.getValue(0) < 1) {
            	auxiliarLowerValue = calc.calcLambdaU(roUpperU_0, roLowerU_1,
            	        lambdaUpper.getValue(0));
            	auxiliarUpperValue = calc.calcLambdaU(roLowerU_0, roUpperU_1,
            	        lambdaUpper.getValue(0));
            	if (auxiliarLowerValue < tempProbLower.getValue(0)) {
            	  tempProbLower.setValue(0, auxiliarLowerValue);
            	}
            	if (auxiliarUpperValue > tempProbUpper.getValue(0)) {
            	  tempProbUpper.setValue(0, auxiliarUpperValue);
            	}
              } else if (lambdaUpper.getValue(0) > 1) {
            	auxiliarLowerValue = calc.calcLambdaU(roLowerU_0, roUpperU_1,
            	        lambdaUpper.getValue(0));
            	auxiliarUpperValue = calc.calcLambdaU(roUpperU_0, roLowerU_1,
            	        lambdaUpper.getValue(0));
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
          // The bounds for parent i are stored in the bowls and copied back into the local arrays.
          bowlLower.setLambda_u(tempProbLower, i);
          lambdas_uLower[i] = bowlLower.getLambdas_u()[i];
          
          bowlUpper.setLambda_u(tempProbUpper, i);
          lambdas_uUpper[i] = bowlUpper.getLambdas_u()[i];
        }
      }
    }

    /**
     * Calculats the different messages each son [Eq. 2.26]
     */
    if (lambdasInLower.length != 0) {
      CategoricalProbability[] lambdasInTempLower = new CategoricalProbability[lambdasInLower.length - 1];
      CategoricalProbability[] lambdasInTempUpper = new CategoricalProbability[lambdasInLower.length - 1];
      for (int i = 0; i < pis_yLower.length; i++) {
    	Bowl2U tempBowlLower = bowlLower.getPiToBowl(i);
    	Bowl2U tempBowlUpper = bowlUpper.getPiToBowl(i);
    	// The message to child i is skipped when the bowl rejects it or when there is no pi yet.
    	if (!bowlLower.checkPi_yPossibility(tempBowlLower)) {
          // The normalization will be made by calcPi
    	} else {
    	  if (piLower == null) {
    		// The normalization will be made by calcPi
          } else {
    		// creates new values for lambdasInTemp corresponding to the CPF
    		int k = 0;
    		for (int j = 0; j < lambdasInLower.length; j++) {
    		  // Children are matched by reference. Every child except the target is copied, so k
    		  // ends at length-1 when the target appears exactly once.
    		  if (tempBowlLower != bowlLower.getPiToBowl(j)) {
    		    lambdasInTempLower[k] = lambdasInLower[j];
    		    lambdasInTempUpper[k] = lambdasInUpper[j];
    		    k++;
    		  }
    		}
    		  
    		// Evidence status is passed so that calcPiY can apply the observed category.
    		boolean isObserved = btLower.getBowl(bowlIndex).getVariable().isObserved();
            CategoricalVariable var = btLower.getBowl(bowlIndex).getVariable();
            int indexObserved = var.getObservedCategoryIndex();
            
            /// normalization make in calcPi
            bowlLower.setPi_y(calc.calcPiY(lambdasInTempLower, bowlLower.getPi(),
                isObserved, indexObserved), i);
            bowlUpper.setPi_y(calc.calcPiY(lambdasInTempUpper, bowlUpper.getPi(),
                isObserved, indexObserved), i);
    	  }
        }
      }
    }
  }
   
  /**
   * Checks if a 2U CPT is complete or not.
   * 
   * @param variables
   *          a vector of a 2U CPT
   * @return true if no element of the vector is null
   */
  private boolean verifyCompleteness(CategoricalProbability[] variables) {
    // An empty array counts as complete.
    for (int i = 0; i < variables.length; i++) {
      if (variables[i] == null) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Completes an array of CategoricalProbability that could have null values.
   * 
   * @param pis
   *          an array of CategoricalProbability.
   * @param bowl
   *          The bowl2U that corresponds to this array pis.
   */
  private void completePisIn(CategoricalProbability[] pis, Bowl2U bowl) {
    // Entry i belongs to the parent reached through getLambdaToBowl(i). The all-ones table is also
    // registered on the bowl, so later calls find it non-null.
    for (int i = 0; i < pis.length; i++) {
      if (pis[i] == null) {
        pis[i] = createProbability(bowl.getLambdaToBowl(i).getVariable());
        bowl.setProbabilityPiIn(pis[i], bowl.getLambdaToBowl(i));
      }
    }
  }
  
  /**
   * Completes an array of CategoricalProbability that could have null values.
   * 
   * @param lambda
   *          an array of CategoricalProbability.
   * @param bowl
   *          The bowl2U that corresponds to this array lambda_u.
   */
  private void completeLambdas_u(CategoricalProbability[] lambda, Bowl2U bowl) {
    // Missing messages to parents become all-ones tables over the parent's variable and are stored
    // back at the same index.
    for (int i = 0; i < lambda.length; i++) {
      if (lambda[i] == null) {
        lambda[i] = createProbability(bowl.getLambdaToBowl(i).getVariable());
        bowl.setLambda_u(lambda[i], i);
      }
    }
  }
  
  /**
   * Completes an array of CategoricalProbability that could have null values.
   * 
   * @param lambdas
   *          an array of CategoricalProbability.
   * @param bowl
   *          The bowl2U that corresponds to this array lambdas.
   */
  private void completeLambdasIn(CategoricalProbability[] lambdas, Bowl2U bowl) {
    // Missing messages from children become all-ones tables over this node's own variable and are
    // registered under child i.
    for (int i = 0; i < lambdas.length; i++) {
      if (lambdas[i] == null) {
        lambdas[i] = createProbability(bowl.getVariable());
        bowl.setProbabilityLambdaIn(lambdas[i], bowl.getPiToBowl(i));
      }
    }
  }
  
  /**
   * Creates a new CategoricalProbability over the given variable with every
   * value set to one.
   * 
   * @param variable
   *          the variable of the probability
   * @return the new probability
   */
  private CategoricalProbability createProbability(CategoricalVariable variable) {
    // An all-ones table leaves a product unchanged, so it acts as a neutral placeholder message.
    // Zero categories give an empty table.
    int numberValues = variable.numberCategories();
    double[] table = new double[numberValues];
    for (int i = 0; i < numberValues; i++) {
      table[i] = 1;
    }
    return factory.newCategoricalProbability(variable, table);
  }
}
