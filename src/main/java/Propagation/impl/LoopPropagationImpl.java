/*
 * Recomputes one bowl per call from whatever messages it holds, then sends out new messages.
 * Missing incoming messages are first replaced with all-ones tables, both locally and in the bowl.
 * Lambda and pi are rebuilt, evidence zeroes the unobserved categories, and belief is set. Then a
 * lambda_u goes to each parent and a pi_y to each child, each excluding that receiver's own input.
 */
package Propagation.impl;

import Propagation.Bowl;
import Propagation.BowlTree;
import Propagation.CalcFunctions;
import Propagation.LoopPropagation;
import Propagation.MessagePropagation;

import embayes.data.CategoricalProbability;
import embayes.data.CategoricalVariable;
import embayes.data.DataFactory;
import embayes.data.impl.DataBasicFactory;

public class LoopPropagationImpl implements LoopPropagation, MessagePropagation
{

	private BowlTree bt;

	private CalcFunctions calc;

	private DataFactory factory;

	public LoopPropagationImpl(BowlTree bt)
	{
		this.bt = bt;
		this.calc = new CalcFunctionsImpl();
		this.factory = DataBasicFactory.getInstance();
	}

	public void updateBowl(int bowlIndex)
	{
		Bowl bowl = this.bt.getBowl(bowlIndex);

		CategoricalProbability lambda = bowl.getLambda();
		CategoricalProbability pi = bowl.getPi();

		CategoricalProbability[] lambdasIn = bowl.getLambdasIn();
		CategoricalProbability[] pisIn = bowl.getPisIn();
		CategoricalProbability[] lambdas_u = bowl.getLambdas_u();
		CategoricalProbability[] pis_y = bowl.getPis_y();


		// Leaves skip this and keep the lambda set by their constructor.
		if (lambdasIn.length != 0)
		{
			completeLambdasIn(lambdasIn,bowl);

			bowl.setLambda(calc.calcLambda(lambdasIn));

			lambda = bowl.getLambda();

		}

		// Roots skip this and keep their prior as pi.
		if (pisIn.length != 0)
		{
			completePisIn(pisIn,bowl);

			bowl.setPi(calc.calcPi(pisIn, bowl.getNodeProbability()));

			pi = bowl.getPi();

		}


		// An observed node keeps only its observed category, whatever its neighbours send.
		for (int i = 0; bowl.getVariable().isObserved() && i < bowl.getVariable().numberCategories(); i++)
		{
			if (i != bowl.getVariable().getObservedCategoryIndex())
			{
				// Writes into the same objects the bowl holds, so later messages see the zeroed
				// values.
				lambda.setValue(i, 0);
				pi.setValue(i, 0);
			}
		}

		if ((lambda != null) && (pi != null))
		{
			bowl.setBEL(calc.calcBEL(lambda, pi));
		}

		// Each parent's message uses lambda, the node table and the other parents' pis.
		for (int i = 0; i < lambdas_u.length; i++)
		{
			Bowl tempBowl = bowl.getLambdaToBowl(i);
			if (bowl.checkLambda_uPossibility(tempBowl) &&
					(lambda != null))
			{

				bowl.setLambda_u(
					calc.calcLambdaU(pisIn, lambda, bowl.getNodeProbability(),tempBowl.getVariable()),i);

			}
		}

		int k;

		if (lambdasIn.length != 0)
		{
			// Holds the lambdas of every child except the receiver. With three children sending to
			// child 1, it gets those of children 0 and 2.
			CategoricalProbability[] lambdasTemp = new CategoricalProbability[lambdasIn.length - 1];

			for (int i = 0; i < pis_y.length; i++)
			{
				Bowl tempBowl = bowl.getPiToBowl(i);
				if (bowl.checkPi_yPossibility(tempBowl) && (pi != null))
				{
					// Collect the lambdas from every child except the receiver
					k = 0;
					for (int j = 0; j < lambdasIn.length; j++)
					{
						if (tempBowl != bowl.getPiToBowl(j))
						{
							lambdasTemp[k] = lambdasIn[j];
							k++;
						}
					}
					// bowl.getPi() is the same object as pi, so evidence zeroing is included.
					bowl.setPi_y(calc.calcPiY(lambdasTemp, bowl.getPi()),i);
				}
			}
		}
	}

	private boolean verifyCompleteness(CategoricalProbability[] variables)
	{
		for (int i = 0; i < variables.length; i++)
		{
			if(variables[i] == null)
			{
				return false;
			}
		}
		return true;
	}

	private void completePisIn(CategoricalProbability[] pis, Bowl bowl)
	{
		for (int i = 0; i < pis.length; i++)
		{
			if (pis[i] == null)
			{
				pis[i] = createProbability(bowl.getLambdaToBowl(i).getVariable());
				bowl.setProbabilityPiIn(pis[i], bowl.getLambdaToBowl(i));
			}
		}
	}

	private void completeLambdasIn(CategoricalProbability[] lambdas, Bowl bowl)
	{
		for (int i = 0; i < lambdas.length; i++)
		{
			if (lambdas[i] == null)
			{
				// A missing child message ranges over this node's own variable.
				lambdas[i] = createProbability(bowl.getVariable());
				bowl.setProbabilityLambdaIn(lambdas[i], bowl.getPiToBowl(i));
			}
		}
	}

	/**
	 * All ones, so it leaves any product it joins unchanged.
	 */
	private CategoricalProbability createProbability(CategoricalVariable variable)
	{
		int numberValues = variable.numberCategories();
		double[] table = new double[numberValues];
		for (int i = 0; i < numberValues; i++)
		{
			table[i] = 1;
		}
		return this.factory.newCategoricalProbability(variable,table);

	}
}
