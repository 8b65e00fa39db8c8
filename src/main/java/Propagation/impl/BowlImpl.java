/*
 * Holds the message state of one network variable for belief propagation. The constructor sizes
 * the child-side arrays (pi_y, pi_yToBowl, lambdasIn) by the variable's children and the
 * parent-side arrays (lambda_u, lambda_uToBowl, pisIn) by its parents. It also seeds lambda for
 * leaves or observed variables and pi for roots. Links are added one at a time, and index i of
 * each message array always pairs with link i of the matching bowl array. The setters of outgoing
 * messages push each value into the receiving bowl's incoming array.
 */
package Propagation.impl;

import Propagation.Bowl;

import embayes.data.BayesNet;
import embayes.data.CategoricalProbability;
import embayes.data.CategoricalVariable;
import embayes.data.DataFactory;
import embayes.data.impl.DataBasicFactory;

public final class BowlImpl implements Bowl
{

	/**
	 * lambdasIn[i] comes from the child at pi_yToBowl[i]; pisIn[i] comes from the parent at
	 * lambda_uToBowl[i].
	 */
	private CategoricalProbability[] lambdasIn;
	private CategoricalProbability[] pisIn;

	private CategoricalProbability BEL;
	private CategoricalProbability[] lambda_u;
	private CategoricalProbability[] pi_y;
	/**
	 * Filled front to back by the addReference methods; null marks a link not yet made.
	 */
	private Bowl[] lambda_uToBowl;
	private Bowl[] pi_yToBowl;
	private CategoricalProbability lambda;
	private CategoricalProbability pi;
	private CategoricalVariable variable;
	private int index;
	private DataFactory factory;
	private BayesNet bn;

	public BowlImpl(BayesNet bn, CategoricalVariable var, int index)
	{

		this.variable = var;
		this.bn = bn;
		this.index = index;
		this.factory = DataBasicFactory.getInstance();
		// Getting the parents and children from the variable
		CategoricalVariable[] children = bn.getChildren(var);
		CategoricalVariable[] parentsAndSelf = bn.getParentsAndSelf(var);
		// Put an empty cells in the messages arrays. They will be received.
		this.pi_y = new CategoricalProbability[children.length];
		this.pi_yToBowl = new Bowl[children.length];
		this.lambdasIn = new CategoricalProbability[children.length];

		// getParentsAndSelf includes the variable itself, so one is subtracted; two parents give
		// length 3 and two slots.
		this.lambda_u = new CategoricalProbability[parentsAndSelf.length - 1];
		this.lambda_uToBowl = new Bowl[parentsAndSelf.length - 1];
		this.pisIn = new CategoricalProbability[parentsAndSelf.length - 1];

		// With no children no lambda message ever arrives, so lambda starts as all ones.
		if (this.pi_y.length == 0)
		{
			double[] values =new double[var.numberCategories()];
			for (int i = 0; i < values.length; i++)
			{
				values[i] = 1;
			}
			this.lambda = factory.newCategoricalProbability(var,values);
		}
		// A root has no parent messages, so pi starts as a copy of its own probability values.
		if (this.lambda_u.length == 0)
		{
			this.pi = factory.newCategoricalProbability(var,var.getProbability().getValues());
		}
		// Evidence replaces lambda with an indicator; three categories observed at index 1 give
		// [0, 1, 0].
		if (var.isObserved())
		{
			double[] observedValue = new double[var.numberCategories()];
			int indexObserved = var.getObservedCategoryIndex();
			for (int i = 0; i < observedValue.length; i++)
			{
				if (indexObserved == i)
				{
					observedValue[i] = 1;
				}
				else
				{
					observedValue[i] = 0;
				}
			}
			this.lambda = factory.newCategoricalProbability(var, observedValue);
		}
	}

	/**
	 * Matches the sender by reference; an unknown bowl changes nothing.
	 */
	public void setProbabilityLambdaIn(CategoricalProbability probability, Bowl bowl)
	{
		for (int i = 0; i < pi_yToBowl.length; i++)
		{
			if (pi_yToBowl[i] == bowl)
				lambdasIn[i] = probability;
		}
	}

	public void setProbabilityPiIn(CategoricalProbability probability, Bowl bowl)
	{
		for (int i = 0; i < lambda_uToBowl.length; i++)
		{
			if (lambda_uToBowl[i] == bowl)
				pisIn[i] = probability;
		}
	}

	public void setVariablesToLambdasIn(CategoricalProbability[] lambdas)
	{
		this.lambdasIn = lambdas;
	}

	public void setVariablesToPisIn(CategoricalProbability[] pis)
	{
		this.pisIn = pis;
	}

	public CategoricalProbability[] getLambdasIn()
	{
		return this.lambdasIn;
	}

	public CategoricalProbability[] getPisIn()
	{
		return this.pisIn;
	}

	public void addReferenceToLambdaToBowl(Bowl bowl)
	{
		for (int i = 0; i < lambda_uToBowl.length; i++)
		{
			if (lambda_uToBowl[i] == null)
			{
				lambda_uToBowl[i] = bowl;
				// lambda_u[i] is still null at link time. It lands only if that bowl already lists
				// this one among its children, so an empty incoming slot means no message yet.
				bowl.setProbabilityLambdaIn(lambda_u[i], this);
				break;
			}
		}
	}

	public void addReferenceToPiToBowl(Bowl bowl)
	{
		for (int i = 0; i < pi_yToBowl.length; i++)
		{
			if (pi_yToBowl[i] == null)
			{
				pi_yToBowl[i] = bowl;
				bowl.setProbabilityPiIn(pi_y[i], this);
				break;
			}
		}
	}

	public CategoricalProbability getLambda()
	{
		return this.lambda;
	}

	public CategoricalProbability getPi()
	{
		return this.pi;
	}

	public void setLambda(CategoricalProbability lambda)
	{
		this.lambda = lambda;
	}

	public void setPi(CategoricalProbability pi)
	{
		this.pi = pi;
	}

	public void setBEL(CategoricalProbability BEL)
	{
		this.BEL = BEL;
	}

	public CategoricalProbability getBEL()
	{
		return this.BEL;
	}

	public CategoricalVariable getVariable()
	{
		return variable;
	}

	public CategoricalProbability getNodeProbability()
	{
		return this.variable.getProbability();
	}

	public CategoricalProbability[] getLambdas_u()
	{
		return this.lambda_u;
	}

	public CategoricalProbability[] getPis_y()
	{
		return this.pi_y;
	}

	/**
	 * The link at index must already exist, since the new value is pushed straight into the
	 * receiver's incoming slot.
	 */
	public void setLambda_u(CategoricalProbability probability, int index)
	{
		this.lambda_u[index] = probability;
		this.lambda_uToBowl[index].setProbabilityLambdaIn(this.lambda_u[index], this);
	}

	public void setPi_y(CategoricalProbability probability, int index)
	{
		this.pi_y[index] = probability;
		this.pi_yToBowl[index].setProbabilityPiIn(this.pi_y[index], this);

	}

	/**
	 * Linear search by reference for the child's slot.
	 */
	public CategoricalProbability getPi_y(Bowl bowl)
	{
		int i = 0;
		for (; i < pi_y.length && bowl != pi_yToBowl[i]; i++);
		return this.pi_y[i];
	}

	public CategoricalProbability getLambda_u(Bowl bowl)
	{
		int i = 0;
		for (; i < lambda_u.length && bowl != lambda_uToBowl[i]; i++);

		return this.lambda_u[i];
	}

	public Bowl getPiToBowl(int bowlIndex)
	{
		return this.pi_yToBowl[bowlIndex];
	}

	public Bowl getLambdaToBowl(int bowlIndex)
	{
		return this.lambda_uToBowl[bowlIndex];
	}

	/**
	 * Only the message from the target child may be missing. With three children where only the
	 * target's is absent, this returns true; any other gap returns false.
	 */
	public boolean checkPi_yPossibility(Bowl bowl)
	{
		for (int i = 0; i < lambdasIn.length; i++)
		{
			if ((lambdasIn[i] == null) && (pi_yToBowl[i] != bowl))
			{
				return false;
			}
		}
		return true;
	}

	public boolean checkLambda_uPossibility(Bowl bowl)
	{
		for (int i = 0; i < pisIn.length; i++)
		{
			if ((pisIn[i] == null) && (lambda_uToBowl[i] != bowl))
			{
				return false;
			}
		}
		return true;
	}
}
