/*
 * Declares the numeric steps of message passing: a node's lambda, pi and belief, the pi sent to a
 * child, and the ro terms and lambda_u sent to a parent.
 */
package DordeVio;

import embayes.data.CategoricalProbability;
import embayes.data.CategoricalVariable;

public interface CalcFunctions2U {

	
	public double[] calcBEL(CategoricalProbability lambda, CategoricalProbability pi);


	public CategoricalProbability calcLambda(CategoricalProbability[] lambdas);


	public CategoricalProbability calcPi(CategoricalProbability[] pis, CategoricalProbability probability);


	public CategoricalProbability calcPiY(CategoricalProbability[] lambdas, CategoricalProbability pi, boolean isObserved, int indexObserved);


	public double[] calcRo(CategoricalProbability[] pis, CategoricalProbability probability, CategoricalVariable u, CategoricalVariable x);
	
	
	/**
	 * For lambda value L, returns (roNum+1/(L-1))/(roDen+1/(L-1)), so L equal to 1 divides by
	 * zero.
	 */
	public double calcLambdaU(double roNum, double roDen, double lambda);
	

}
