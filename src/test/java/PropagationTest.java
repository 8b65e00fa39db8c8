/*
 * Checks loopy propagation against exact posteriors from Networks.posterior. On a polytree, on a
 * chain with evidence in the middle and with a variable apart from the query, the belief must
 * match exactly. On the loop network, only the direction in which the evidence moves the belief
 * away from the prior is checked. belief() builds the bowl tree from the query, runs 20
 * index-order sweeps and reads bowl 0, the query's bowl.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Propagation.BowlTree;
import Propagation.LoopPropagation;
import Propagation.impl.BowlTreeImpl;
import Propagation.impl.LoopPropagationImpl;

import embayes.data.BayesNet;
import embayes.data.CategoricalProbability;

import org.junit.Test;

public class PropagationTest
{
	/** A->C<-B, C->D. */
	static final int[][] POLYTREE = {{}, {}, {0, 1}, {2}};

	/** A->B, A->C, B->D, C->D. */
	static final int[][] LOOP = {{}, {0}, {0}, {1, 2}};

	/** A->B, C apart. */
	static final int[][] APART = {{}, {0}, {}};

	static CategoricalProbability belief(BayesNet net, int query)
	{
		// A fresh bowl tree on every call, so no messages carry over between networks.
		BowlTree tree = new BowlTreeImpl(net);
		tree.createBowlTree(net.getVariables()[query]);
		LoopPropagation propagation = new LoopPropagationImpl(tree);
		for (int sweep = 0; sweep < 20; sweep++)
			for (int i = 0; i < tree.numberBowls(); i++)
				propagation.updateBowl(i);
		return tree.getBowl(0).getBEL();
	}

	@Test
	public void polytreeGivesTheExactPosterior()
	{
		double[][] p0 = {{0.3}, {0.6}, {0.9, 0.6, 0.5, 0.1}, {0.8, 0.3}};
		int[] observed = {-1, -1, -1, 0};
		CategoricalProbability bel = belief(Networks.binary(POLYTREE, p0, observed), 0);
		assertEquals(Networks.posterior(POLYTREE, p0, observed, 0), bel.getValue(0), 1e-9);
		// BEL must come out normalized, its two values summing to 1.
		assertEquals(1, bel.getValue(0) + bel.getValue(1), 1e-9);
	}

	@Test
	public void loopMovesTheBeliefTheWayTheEvidencePulls()
	{
		double[][] p0 = {{0.3}, {0.8, 0.2}, {0.7, 0.4}, {0.9, 0.6, 0.5, 0.1}};
		int[] observed = {-1, -1, -1, 0};
		CategoricalProbability bel = belief(Networks.binary(LOOP, p0, observed), 0);
		// The prior P(A = 0) is 0.3. Evidence D = 0 must pull both the exact posterior and the
		// loopy belief above it; loopy propagation is not required to match exactly here.
		assertTrue(Networks.posterior(LOOP, p0, observed, 0) > 0.3);
		assertTrue(bel.getValue(0) > 0.3);
		assertEquals(1, bel.getValue(0) + bel.getValue(1), 1e-9);

		// observed is changed in place, and the network is rebuilt from it on the next line; with
		// D = 1, both values must fall below the prior.
		observed[3] = 1;
		bel = belief(Networks.binary(LOOP, p0, observed), 0);
		assertTrue(Networks.posterior(LOOP, p0, observed, 0) < 0.3);
		assertTrue(bel.getValue(0) < 0.3);
	}

	@Test
	public void evidenceOnANodeWithChildrenReachesParentsAndChildren()
	{
		int[][] chain = {{}, {0}, {1}};
		double[][] p0 = {{0.3}, {0.7, 0.2}, {0.6, 0.1}};
		// B is observed, and the queries A and C lie above and below it.
		int[] observed = {-1, 0, -1};
		for (int query = 0; query < 3; query += 2)
			assertEquals(Networks.posterior(chain, p0, observed, query),
					belief(Networks.binary(chain, p0, observed), query).getValue(0), 1e-9);
	}

	@Test
	public void variableNotConnectedToTheQueryIsLeftOut()
	{
		// C has no parents and no link to A, so its single column should not change A's posterior.
		double[][] p0 = {{0.3}, {0.7, 0.2}, {0.6}};
		int[] observed = {-1, 0, -1};
		assertEquals(Networks.posterior(APART, p0, observed, 0),
				belief(Networks.binary(APART, p0, observed), 0).getValue(0), 1e-9);
	}
}
