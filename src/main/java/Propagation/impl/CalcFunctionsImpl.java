/*
 * Implements the propagation formulas by building probability arrays through the library factory
 * and multiplying them, or multiplying and summing out. Belief is the normalised product of lambda
 * and pi. Lambda is the product of the child messages. Pi sums the parents out of the node table
 * weighted by their messages. Each outgoing message reuses these products while leaving out the
 * receiver's own contribution.
 */
package Propagation.impl;

import Propagation.CalcFunctions;

import embayes.data.CategoricalProbability;
import embayes.data.CategoricalProbabilityArray;
import embayes.data.CategoricalVariable;
import embayes.data.DataFactory;
import embayes.data.impl.DataBasicFactory;

public final class CalcFunctionsImpl implements CalcFunctions
{
	/**
	 * Reassigned from the shared factory instance at the start of every method.
	 */
	DataFactory factory;
	public CategoricalProbability calcBEL(CategoricalProbability lambda, CategoricalProbability pi)
	{
		this.factory = DataBasicFactory.getInstance();
		// Multiplies pointwise over lambda's first variable, then normalises. For example, lambda
		// [1, 0] and pi [0.3, 0.7] give [0.3, 0], which normalises to [1, 0].
		CategoricalProbability[] lambda_pi = new CategoricalProbability[2];
		lambda_pi[0] = lambda;
		lambda_pi[1] = pi;

		CategoricalProbabilityArray multi = factory.newCategoricalProbabilityArray(lambda_pi);

		CategoricalVariable[] product = new CategoricalVariable[1];
		product[0] = lambda.getVariable(0);

		CategoricalProbability BEL = multi.multiply(product);
		BEL.normalize();

		return BEL;

	}

	public CategoricalProbability calcLambda(CategoricalProbability[] lambdas)
	{
		this.factory = DataBasicFactory.getInstance();
		CategoricalProbabilityArray multi = this.factory.newCategoricalProbabilityArray(lambdas);

		CategoricalVariable[] product = new CategoricalVariable[1];
		// The first message's first variable is kept, so all the messages are expected to range
		// over the same variable.
		product[0] = lambdas[0].getVariable(0);
		CategoricalProbability lambda = multi.multiply(product);

		return lambda;
	}

	public CategoricalProbability calcPi(CategoricalProbability[] pis, CategoricalProbability nodeProbability)
	{
		this.factory = DataBasicFactory.getInstance();
		CategoricalVariable[] variablesToKeep = new CategoricalVariable[1];

		CategoricalVariable[] variablesToSumOut = new CategoricalVariable[pis.length];

		CategoricalProbability[] toMultiAndSumOut = new CategoricalProbability[pis.length + 1];

		// The node table goes first, then one pi per parent. Variable 0 of the table is kept, and
		// the first variable of each pi is summed out.
		toMultiAndSumOut[0] = nodeProbability;
		for (int i = 0; i < toMultiAndSumOut.length - 1; i++)
		{
			toMultiAndSumOut[i + 1] = pis[i];
			variablesToSumOut[i] = pis[i].getVariable(0);
		}
		variablesToKeep[0] = nodeProbability.getVariable(0);

		CategoricalProbabilityArray allVariables = this.factory.newCategoricalProbabilityArray(toMultiAndSumOut);

		CategoricalProbability pi = allVariables.multiplyAndSumOut(variablesToKeep,	variablesToSumOut);

		return pi;
	}

	public CategoricalProbability calcPiY(CategoricalProbability[] lambdas, CategoricalProbability pi)
	{
		this.factory = DataBasicFactory.getInstance();
		CategoricalVariable[] product = new CategoricalVariable[1];

		CategoricalProbability[] toMultiply = new CategoricalProbability[lambdas.length + 1];

		// pi is multiplied by the lambdas passed in, which are the other children's messages, over
		// pi's first variable.
		toMultiply[0] = pi;
		for (int i = 0; i < lambdas.length; i++)
		{
			toMultiply[i + 1] = lambdas[i];
		}

		product[0] = pi.getVariable(0);

		CategoricalProbabilityArray allVariables = this.factory.newCategoricalProbabilityArray(toMultiply);

		CategoricalProbability pi_y = allVariables.multiply(product);

		return pi_y;
	}

	public CategoricalProbability calcLambdaU(CategoricalProbability[] pis, CategoricalProbability lambda,
			CategoricalProbability nodeProbability, CategoricalVariable variableToKeep)
	{
		this.factory = DataBasicFactory.getInstance();
		CategoricalVariable[] variablesToKeep = new CategoricalVariable[1];

		CategoricalVariable[] variablesToSumOut = new CategoricalVariable[pis.length + 1];

		CategoricalProbability[] toMultiAndSumOut = new CategoricalProbability [pis.length + 1];

		// Lambda and the node table are combined with the parents' pis. The receiver's own pi and
		// any null pi are skipped, and everything is summed out except the receiving parent's
		// variable.
		toMultiAndSumOut[0] = lambda;
		toMultiAndSumOut[1] = nodeProbability;
		variablesToSumOut[0] = lambda.getVariable(0);
		variablesToSumOut[1] = nodeProbability.getVariable(0);
		int k = 2;
		for (int i = 0; i < pis.length; i++)
		{
			if ((pis[i] != null) && (pis[i].getVariable(0) != variableToKeep))
			{
				toMultiAndSumOut[k] = pis[i];
				variablesToSumOut[k] = pis[i].getVariable(0);
				k++;
			}
		}
		variablesToKeep[0] = variableToKeep;

		CategoricalProbabilityArray allVariables = this.factory.newCategoricalProbabilityArray(toMultiAndSumOut);

		CategoricalProbability lambda_u = allVariables.multiplyAndSumOut(variablesToKeep,	variablesToSumOut);

		return lambda_u;
	}

}
