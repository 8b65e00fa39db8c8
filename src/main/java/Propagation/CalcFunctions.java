package Propagation;

import embayes.data.CategoricalProbability;
import embayes.data.CategoricalVariable;

/**
 * Message computations of belief propagation over categorical tables.
 */
public interface CalcFunctions
{
	/**
	    * Calculates the normalized belief of the variable from its lambda and pi.
	    * @param lambda - The CategoricalProbability lambda of the variable
	    * @param pi - The CategoricalProbability pi of the variable
	    * @return The CategoricalProbability for the belief of the variable
	    */
	public CategoricalProbability calcBEL(CategoricalProbability lambda, CategoricalProbability pi);

	/**
	    * Calculates the lambda of the variable as the product of the incoming lambdas.
	    * @param lambdas - The lambda values of the variable
	    * @return The CategoricalProbability for the Lambda of the variable
	    */
	public CategoricalProbability calcLambda(CategoricalProbability[] lambdas);

	/**
	    * Calculates the pi of the variable from the incoming pis and its probability.
	    * @param pis - The values of the pi in which the variable must be keeped and sumed.
	    * @param nodeProbability - Is the probability of the variable.
	    * @return CategoricalProbability with the proposition of pi over the variable.
	    */
	public CategoricalProbability calcPi(CategoricalProbability[] pis, CategoricalProbability nodeProbability);

	/**
	    * Calculates the pi message sent to a child.
	    * @param pi - The value of pi, result of calcPi.
	    * @param lambdas - The values of lambda different of that one that you want to find the message
	    * @return  CategoricalProbability with the pi_y of the variable.
	    */
	public CategoricalProbability calcPiY(CategoricalProbability[] lambdas, CategoricalProbability pi);

	/**
	    * Calculates the lambda message sent to a parent.
	    * @param pis - The values of the pi in which the variable must be keeped and sumed.
	    * @param lambda - The lambda of the variable.
	    * @param nodeProbability - The probability of the variable.
	    * @param variableToKeep - The parent variable that receives the message.
	    * @return CategoricalProbability for the lambda_u.
	    */
	public CategoricalProbability calcLambdaU(CategoricalProbability[] pis,
			CategoricalProbability lambda, CategoricalProbability nodeProbability,
			CategoricalVariable variableToKeep);
}
