/*
 * Checks 2U against the exact bounds that Networks.bounds gets by brute force, on networks without
 * loops: a polytree with D observed, a chain and a network with a variable apart from the query.
 * twoU builds a lower and an upper bowl tree, either from the query or with createBowlPolytree,
 * and runs 20 index-order sweeps over both. It then reads the query's belief from both trees as
 * [lower, upper], the same order that bounds returns.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import DordeVio.BowlTree2U;
import DordeVio.MessagePropagation2U;
import DordeVio.impl.BowlTree2UImpl;
import DordeVio.impl.CalcFunctions2UImpl;
import DordeVio.impl.MessagePropagation2UImpl;

import embayes.data.BayesNet;
import embayes.data.CategoricalProbability;

import org.junit.Test;

public class DordeVioTest
{
	/**
	 * A->C<-B, C->D, so in the tables below C's row has four columns (A slowest) and D's row has
	 * two.
	 */
	static final int[][] POLYTREE = PropagationTest.POLYTREE;
	static final double[][] LOWER = {{0.3}, {0.5}, {0.8, 0.5, 0.4, 0.1}, {0.7, 0.2}};
	static final double[][] UPPER = {{0.5}, {0.7}, {0.9, 0.7, 0.6, 0.2}, {0.9, 0.4}};
	/**
	 * Only D is observed, in category 0; -1 marks a variable that is not observed.
	 */
	static final int[] D_OBSERVED = {-1, -1, -1, 0};

	/** A->B->C->D. */
	static final int[][] CHAIN = {{}, {0}, {1}, {2}};
	/**
	 * Rows for A, B | A, C | B and D | C. EvlaTecTest reuses these tables, as well as the APART
	 * and POLYTREE data.
	 */
	static final double[][] CHAIN_LOWER = {{0.3}, {0.7, 0.2}, {0.6, 0.1}, {0.8, 0.3}};
	static final double[][] CHAIN_UPPER = {{0.5}, {0.9, 0.4}, {0.9, 0.3}, {0.9, 0.5}};

	/**
	 * C has no parents, so its row holds a single column.
	 */
	static final double[][] APART_LOWER = {{0.3}, {0.7, 0.2}, {0.6}};
	static final double[][] APART_UPPER = {{0.5}, {0.9, 0.4}, {0.8}};

	/**
	 * Runs 2U over bowl trees built from the query (or by variable index, the query's bowl then
	 * being the query's index) and returns [lower, upper] of the query's belief.
	 */
	static double[] twoU(int[][] parents, double[][] lower, double[][] upper, int[] observed,
			int query, boolean byVariableIndex)
	{
		BayesNet lowerNet = Networks.binary(parents, lower, observed);
		BayesNet upperNet = Networks.binary(parents, upper, observed);
		BowlTree2U lowerTree = new BowlTree2UImpl(lowerNet);
		BowlTree2U upperTree = new BowlTree2UImpl(upperNet);
		if (byVariableIndex)
		{
			lowerTree.createBowlPolytree();
			upperTree.createBowlPolytree();
		}
		else
		{
			lowerTree.createBowlTree(lowerNet.getVariables()[query]);
			upperTree.createBowlTree(upperNet.getVariables()[query]);
		}
		MessagePropagation2U propagation = new MessagePropagation2UImpl(lowerTree, upperTree);
		for (int sweep = 0; sweep < 20; sweep++)
			for (int i = 0; i < lowerTree.numberBowls(); i++)
				propagation.updateBowl(i);
		// A tree built from the query has the query's bowl at index 0.
		int bowl = byVariableIndex ? query : 0;
		return new double[] {lowerTree.getBowl(bowl).getBEL()[0], upperTree.getBowl(bowl).getBEL()[0]};
	}

	@Test
	public void polytreeGivesTheExactBounds()
	{
		// For POLYTREE the tables have 1 + 1 + 4 + 2 = 8 columns, so bounds tries 2^8 = 256
		// choices of end points and keeps the least and the greatest posterior.
		assertArrayEquals(Networks.bounds(POLYTREE, LOWER, UPPER, D_OBSERVED, 0),
				twoU(POLYTREE, LOWER, UPPER, D_OBSERVED, 0, false), 1e-9);
	}

	@Test
	public void bowlPolytreeGivesTheExactBounds()
	{
		assertArrayEquals(Networks.bounds(POLYTREE, LOWER, UPPER, D_OBSERVED, 0),
				twoU(POLYTREE, LOWER, UPPER, D_OBSERVED, 0, true), 1e-9);
	}

	@Test
	public void singleParentMessageKeepsTheBoundFromBothLambdas()
	{
		// Queries A and then B. Each lies above the evidence D on the chain and has a single
		// parent or none.
		for (int query = 0; query < 2; query++)
			assertArrayEquals(Networks.bounds(CHAIN, CHAIN_LOWER, CHAIN_UPPER, D_OBSERVED, query),
					twoU(CHAIN, CHAIN_LOWER, CHAIN_UPPER, D_OBSERVED, query, false), 1e-9);
	}

	@Test
	public void variableNotConnectedToTheQueryGetsNoBowlOrItsOwn()
	{
		// B is observed, and C has no link to the query A.
		int[] observed = {-1, 0, -1};
		double[] exact = Networks.bounds(PropagationTest.APART, APART_LOWER, APART_UPPER, observed, 0);
		// Both ways of building the bowls must give the exact bounds for A.
		assertArrayEquals(exact, twoU(PropagationTest.APART, APART_LOWER, APART_UPPER, observed, 0, false),
				1e-9);
		assertArrayEquals(exact, twoU(PropagationTest.APART, APART_LOWER, APART_UPPER, observed, 0, true),
				1e-9);
	}

	/** With no other child, the pi a node sends to a child is its own pi. */
	@Test
	public void piToAChildNeedsNoEarlierCalculation()
	{
		CategoricalProbability pi = Networks.binary(new int[][] {{}}, new double[][] {{0.3}}, new int[] {-1})
				.getVariables()[0].getProbability();
		// An empty array of lambdas means no other child, and the prior of 0.3 for category 0 must
		// come back unchanged.
		assertEquals(0.3, new CalcFunctions2UImpl().calcPiY(new CategoricalProbability[0], pi, false, 0)
				.getValue(0), 1e-9);
	}
}
