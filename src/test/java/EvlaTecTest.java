/*
 * Checks IPE against brute-force bounds from Networks.bounds on networks without loops. It also
 * checks that both polytree generators mark a spanning tree of bowls on a loop network, with an
 * ordering that names no bowl twice. The ipe helper follows the same sequence as Example:
 * createArcs, generateValidArcs, one all-arcs pass, initializeMissingArcs, then sweeps over valid
 * arcs in the generated order. The lower and upper trees are built from the same structure and
 * query, so the arcs and the ordering made by the lower tree are applied to both.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import DordeVio.Bowl2U;
import EvlaTec.ArcsIPE;
import EvlaTec.BowlTreeIPE;
import EvlaTec.MessagePropagationIPE;
import EvlaTec.impl.BowlTreeIPEImpl;
import EvlaTec.impl.CalcFunctionsIPEImpl;
import EvlaTec.impl.MessagePropagationIPEImpl;

import embayes.data.BayesNet;
import embayes.data.CategoricalProbability;

import org.apache.commons.math3.random.MersenneTwister;
import org.junit.Test;

public class EvlaTecTest
{
	static BowlTreeIPE tree(BayesNet net, int query)
	{
		// createBowlTree puts the query's bowl at index 0, which is the bowl every test reads its
		// belief from.
		BowlTreeIPE tree = new BowlTreeIPEImpl(net);
		tree.createBowlTree(net.getVariables()[query]);
		return tree;
	}

	/** Runs IPE over one random spanning polytree and returns [lower, upper] of the query's belief. */
	static double[] ipe(int[][] parents, double[][] lower, double[][] upper, int[] observed, int query)
	{
		BowlTreeIPE lowerTree = tree(Networks.binary(parents, lower, observed), query);
		BowlTreeIPE upperTree = tree(Networks.binary(parents, upper, observed), query);
		ArcsIPE[] arcs = lowerTree.createArcs();
		int[] ordering = new int[lowerTree.numberBowls()];
		// A fixed seed of 7 makes the chosen polytree, and so the result, the same on every run.
		lowerTree.generateValidArcs(arcs, ordering, new MersenneTwister(7));
		MessagePropagationIPE ipe = new MessagePropagationIPEImpl(lowerTree, upperTree);
		// This all-arcs pass fills every message. It has to come before initializeMissingArcs,
		// since a later all-arcs pass would overwrite the vacuous values.
		for (int i = 0; i < lowerTree.numberBowls(); i++)
			ipe.updateBowl(i, arcs, 1);
		// Arcs outside the polytree take the vacuous 0 in the lower tree and the vacuous 1 in the
		// upper tree.
		lowerTree.initializeMissingArcs(arcs, 0);
		upperTree.initializeMissingArcs(arcs, 1);
		// Twenty sweeps in the order the polytree was grown, with messages sent over valid arcs
		// only.
		for (int sweep = 0; sweep < 20; sweep++)
			for (int k = 0; k < ordering.length; k++)
				ipe.updateBowl(ordering[k], arcs, 0);
		return new double[] {lowerTree.getBowl(0).getBEL()[0], upperTree.getBowl(0).getBEL()[0]};
	}

	@Test
	public void polytreeGivesTheExact2UBounds()
	{
		assertArrayEquals(Networks.bounds(DordeVioTest.POLYTREE, DordeVioTest.LOWER, DordeVioTest.UPPER,
				DordeVioTest.D_OBSERVED, 0),
				ipe(DordeVioTest.POLYTREE, DordeVioTest.LOWER, DordeVioTest.UPPER, DordeVioTest.D_OBSERVED, 0),
				1e-9);
	}

	@Test
	public void singleParentMessageKeepsTheBoundFromBothLambdas()
	{
		for (int query = 0; query < 2; query++)
			assertArrayEquals(Networks.bounds(DordeVioTest.CHAIN, DordeVioTest.CHAIN_LOWER,
					DordeVioTest.CHAIN_UPPER, DordeVioTest.D_OBSERVED, query),
					ipe(DordeVioTest.CHAIN, DordeVioTest.CHAIN_LOWER, DordeVioTest.CHAIN_UPPER,
							DordeVioTest.D_OBSERVED, query), 1e-9);
	}

	@Test
	public void evidenceOnANodeWithChildrenReachesParentsAndChildren()
	{
		int[][] chain = {{}, {0}, {1}};
		// The first three rows of the chain tables (A, B | A, C | B) serve the three-node chain.
		// copyOf shares the rows, which are only read.
		double[][] lower = java.util.Arrays.copyOf(DordeVioTest.CHAIN_LOWER, 3);
		double[][] upper = java.util.Arrays.copyOf(DordeVioTest.CHAIN_UPPER, 3);
		int[] observed = {-1, 0, -1};
		// query += 2 tests A and C, one on each side of the observed B.
		for (int query = 0; query < 3; query += 2)
			assertArrayEquals(Networks.bounds(chain, lower, upper, observed, query),
					ipe(chain, lower, upper, observed, query), 1e-9);
	}

	/** Bowls A0, C1, D2, B3: one pass from the evidence up to the query is exact. */
	@Test
	public void messageFromANodeWithTwoParentsIsExactInOnePass()
	{
		BowlTreeIPE lowerTree = tree(Networks.binary(DordeVioTest.POLYTREE, DordeVioTest.LOWER,
				DordeVioTest.D_OBSERVED), 0);
		BowlTreeIPE upperTree = tree(Networks.binary(DordeVioTest.POLYTREE, DordeVioTest.UPPER,
				DordeVioTest.D_OBSERVED), 0);
		ArcsIPE[] arcs = lowerTree.createArcs();
		MessagePropagationIPE ipe = new MessagePropagationIPEImpl(lowerTree, upperTree);
		// Visits D, B, C and then A, following the bowl numbering in the comment above. Since
		// allArcs is 1, every arc is used even though createArcs left none valid. C's bowl is
		// updated after both D and B, and A's bowl comes last.
		for (int i : new int[] {2, 3, 1, 0})
			ipe.updateBowl(i, arcs, 1);
		assertArrayEquals(Networks.bounds(DordeVioTest.POLYTREE, DordeVioTest.LOWER, DordeVioTest.UPPER,
				DordeVioTest.D_OBSERVED, 0),
				new double[] {lowerTree.getBowl(0).getBEL()[0], upperTree.getBowl(0).getBEL()[0]}, 1e-9);
	}

	/** With no other child, the pi a node sends to a child is its own pi. */
	@Test
	public void piToAChildNeedsNoEarlierCalculation()
	{
		CategoricalProbability pi = Networks.binary(new int[][] {{}}, new double[][] {{0.3}}, new int[] {-1})
				.getVariables()[0].getProbability();
		// With no lambdas, the prior of 0.3 for category 0 must pass through unchanged.
		assertEquals(0.3, new CalcFunctionsIPEImpl().calcPiY(new CategoricalProbability[0], pi, false, 0)
				.getValue(0), 1e-9);
	}

	@Test
	public void variableNotConnectedToTheQueryIsLeftOut()
	{
		// B is observed, and C has no link to the query A.
		int[] observed = {-1, 0, -1};
		assertArrayEquals(Networks.bounds(PropagationTest.APART, DordeVioTest.APART_LOWER,
				DordeVioTest.APART_UPPER, observed, 0),
				ipe(PropagationTest.APART, DordeVioTest.APART_LOWER, DordeVioTest.APART_UPPER, observed, 0),
				1e-9);
	}

	@Test
	public void validArcsFormASpanningTreeOfTheLoop()
	{
		// Only the structure matters here: a single set of tables is used, and no bounds are
		// computed.
		double[][] p0 = {{0.3}, {0.8, 0.2}, {0.7, 0.4}, {0.9, 0.6, 0.5, 0.1}};
		BowlTreeIPE tree = tree(Networks.binary(PropagationTest.LOOP, p0, new int[] {-1, -1, -1, 0}), 0);
		// Both generators, five seeds each: ten polytrees in all, drawn over the one bowl tree.
		for (int walk = 0; walk < 2; walk++)
		{
			for (long seed = 1; seed <= 5; seed++)
			{
				// A fresh set of all-false flags for each seed, so no marks carry over.
				ArcsIPE[] arcs = tree.createArcs();
				int[] ordering = new int[tree.numberBowls()];
				if (walk == 0)
					tree.generateValidArcs(arcs, ordering, new MersenneTwister(seed));
				else
					tree.generateValidArcs2(arcs, ordering, new MersenneTwister(seed));
				assertSpanningTree(tree, arcs);
				boolean[] seen = new boolean[ordering.length];
				for (int k = 0; k < ordering.length; k++)
				{
					// The int array starts as zeros, so a slot the generator left unfilled repeats
					// bowl 0 and fails here. With no repeats and length numberBowls, the ordering
					// names every bowl once.
					assertTrue(!seen[ordering[k]]);
					seen[ordering[k]] = true;
				}
			}
		}
	}

	/**
	 * Checks each valid lambda flag against the pi flag at the parent's end that points back. It
	 * counts each such pair as one link and joins the two bowls' components by relabelling. With n
	 * bowls, n - 1 links that leave a single component cannot close a cycle.
	 */
	private static void assertSpanningTree(BowlTreeIPE tree, ArcsIPE[] arcs)
	{
		int n = tree.numberBowls();
		int links = 0, childEnds = 0;
		int[] component = new int[n];
		for (int i = 0; i < n; i++)
			component[i] = i;
		for (int i = 0; i < n; i++)
		{
			Bowl2U bowl = tree.getBowl(i);
			for (int j = 0; j < arcs[i].getPisArcs().length; j++)
				if (arcs[i].getPisArcs()[j])
					childEnds++;
			for (int j = 0; j < arcs[i].getLambdasArcs().length; j++)
			{
				if (!arcs[i].getLambdasArcs()[j])
					continue;
				Bowl2U parent = bowl.getLambdaToBowl(j);
				int p = parent.getBowlIndex();
				boolean otherEnd = false;
				for (int c = 0; c < arcs[p].getPisArcs().length; c++)
					otherEnd |= parent.getPiToBowl(c) == bowl && arcs[p].getPisArcs()[c];
				assertTrue(otherEnd);
				links++;
				// Every bowl carrying i's label takes p's label. If the two already share a label
				// nothing changes, but the link is still counted, so a cycle breaks the n - 1
				// check below.
				int from = component[i], to = component[p];
				for (int m = 0; m < n; m++)
					if (component[m] == from)
						component[m] = to;
			}
		}
		assertEquals(n - 1, links);
		// Valid child ends must be exactly as many as valid parent ends.
		assertEquals(links, childEnds);
		for (int i = 0; i < n; i++)
			assertEquals(component[0], component[i]);
	}
}
