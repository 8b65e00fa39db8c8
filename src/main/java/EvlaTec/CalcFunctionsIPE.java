package EvlaTec;

import embayes.data.CategoricalProbability;
import embayes.data.CategoricalVariable;

/**
 * Message computations of IPE over binary variables, lambda kept as a single ratio.
 */
public interface CalcFunctionsIPE {


	public double[] calcBEL(CategoricalProbability lambda, CategoricalProbability pi);


	public CategoricalProbability calcLambda(CategoricalProbability[] lambdas);


	public CategoricalProbability calcPi(CategoricalProbability[] pis, CategoricalProbability probability);


	/**
	 * With no lambdas from other children and the node unobserved, the result is pi itself; the
	 * tests check value 0 stays 0.3.
	 */
	public CategoricalProbability calcPiY(CategoricalProbability[] lambdas, CategoricalProbability pi,
			boolean isObserved, int indexObserved);


	/**
	 * Returns ro over x and u_i; values 0 and 1 are ro for u_i taking its two values.
	 */
	public CategoricalProbability calcRo(CategoricalProbability[] pis, CategoricalProbability probability,
			CategoricalVariable u_i, CategoricalVariable x);


	public double calcLambdaU(double roNum, double roDen, double lambda);


}
