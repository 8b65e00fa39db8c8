/*
 * Runs loopy propagation, 2U and IPE on one binary network that contains a loop, and prints what
 * each gives for the query A. Each run gets networks and bowl trees built afresh by network(). The
 * 2U and IPE runs each use a lower and an upper copy, which differ only in their table numbers.
 * IPE is repeated over POLYTREES random spanning polytrees that draw on one shared generator. The
 * printed IPE interval is the intersection of the intervals those polytrees give.
 */
import DordeVio.BowlTree2U;
import DordeVio.MessagePropagation2U;
import DordeVio.impl.BowlTree2UImpl;
import DordeVio.impl.MessagePropagation2UImpl;
import EvlaTec.ArcsIPE;
import EvlaTec.BowlTreeIPE;
import EvlaTec.MessagePropagationIPE;
import EvlaTec.impl.BowlTreeIPEImpl;
import EvlaTec.impl.MessagePropagationIPEImpl;
import Propagation.BowlTree;
import Propagation.LoopPropagation;
import Propagation.impl.BowlTreeImpl;
import Propagation.impl.LoopPropagationImpl;

import embayes.data.BayesNet;
import embayes.data.CategoricalProbability;
import embayes.data.CategoricalVariable;

import org.apache.commons.math3.random.MersenneTwister;

/**
 * Runs the three algorithms on one binary network with a loop, A->B, A->C, B->D, C->D, with D
 * observed in its first category, and prints the belief of the query A.
 */
public class Example
{
	// P(first category | parents) per parent configuration, the first parent slowest.
	private static final double[][] LOWER = {{0.3}, {0.7, 0.2}, {0.6, 0.1}, {0.8, 0.5, 0.4, 0.1}};
	/**
	 * Upper ends of the same columns, each at least its LOWER partner; for example, P(A = a0) lies
	 * in [0.3, 0.5].
	 */
	private static final double[][] UPPER = {{0.5}, {0.9, 0.4}, {0.8, 0.3}, {0.9, 0.7, 0.6, 0.2}};
	/**
	 * A fixed number of full passes per iterative run; no convergence test is made.
	 */
	private static final int SWEEPS = 20;
	private static final int POLYTREES = 5;

	public static void main(String[] args)
	{
		BayesNet net = network(LOWER);
		BowlTree tree = new BowlTreeImpl(net);
		// Building from A puts A's bowl at index 0, which is where the belief is read after the
		// sweeps.
		tree.createBowlTree(net.getVariables()[0]);
		LoopPropagation loop = new LoopPropagationImpl(tree);
		// Each sweep updates every bowl in index order.
		for (int sweep = 0; sweep < SWEEPS; sweep++)
			for (int i = 0; i < tree.numberBowls(); i++)
				loop.updateBowl(i);
		// Here BEL is a table over A, unlike the double[] that the 2U and IPE bowls return below.
		CategoricalProbability bel = tree.getBowl(0).getBEL();

		BayesNet lowerNet2U = network(LOWER);
		BayesNet upperNet2U = network(UPPER);
		BowlTree2U lower2U = new BowlTree2UImpl(lowerNet2U);
		BowlTree2U upper2U = new BowlTree2UImpl(upperNet2U);
		lower2U.createBowlTree(lowerNet2U.getVariables()[0]);
		upper2U.createBowlTree(upperNet2U.getVariables()[0]);
		// One propagation object drives both trees. The loop below is bounded by lower2U's bowl
		// count, which works because both trees come from the same structure and query.
		MessagePropagation2U l2u = new MessagePropagation2UImpl(lower2U, upper2U);
		for (int sweep = 0; sweep < SWEEPS; sweep++)
			for (int i = 0; i < lower2U.numberBowls(); i++)
				l2u.updateBowl(i);

		MersenneTwister twister = new MersenneTwister(2026);
		// These start values leave the first polytree's ends unchanged, since max(0, x) = x and
		// min(1, x) = x for any belief x in [0, 1].
		double ipeLower = 0, ipeUpper = 1;
		for (int polytree = 0; polytree < POLYTREES; polytree++)
		{
			BayesNet lowerNet = network(LOWER);
			BayesNet upperNet = network(UPPER);
			BowlTreeIPE lowerTree = new BowlTreeIPEImpl(lowerNet);
			BowlTreeIPE upperTree = new BowlTreeIPEImpl(upperNet);
			lowerTree.createBowlTree(lowerNet.getVariables()[0]);
			upperTree.createBowlTree(upperNet.getVariables()[0]);
			// The arcs and the ordering come from the lower tree alone and are applied to the
			// upper tree too, so the two trees must number their bowls alike.
			ArcsIPE[] arcs = lowerTree.createArcs();
			int[] ordering = new int[lowerTree.numberBowls()];
			// Fills arcs with a polytree's valid flags and ordering with the bowls in the order
			// they are reached. Because the twister is shared, each pass of the outer loop draws
			// new numbers.
			lowerTree.generateValidArcs(arcs, ordering, twister);
			if (polytree == 0)
				lowerTree.printPolytree(arcs);
			MessagePropagationIPE ipe = new MessagePropagationIPEImpl(lowerTree, upperTree);
			// With allArcs = 1, every arc gets a message. This must precede initializeMissingArcs,
			// because an all-arcs pass afterwards would overwrite the vacuous values it sets.
			for (int i = 0; i < lowerTree.numberBowls(); i++)
				ipe.updateBowl(i, arcs, 1);
			// The lower tree takes the vacuous value 0 on arcs outside the polytree, and the upper
			// tree takes 1.
			lowerTree.initializeMissingArcs(arcs, 0);
			upperTree.initializeMissingArcs(arcs, 1);
			// With allArcs = 0, only arcs of the polytree carry messages, and the bowls are
			// visited in the order the polytree was grown.
			for (int sweep = 0; sweep < SWEEPS; sweep++)
				for (int k = 0; k < ordering.length; k++)
					ipe.updateBowl(ordering[k], arcs, 0);
			// Raising the lower end and cutting the upper end intersects the intervals; for
			// example, [0.40, 0.62] and [0.43, 0.65] give [0.43, 0.62].
			ipeLower = Math.max(ipeLower, lowerTree.getBowl(0).getBEL()[0]);
			ipeUpper = Math.min(ipeUpper, upperTree.getBowl(0).getBEL()[0]);
		}

		System.out.println("Query A, evidence D = d0");
		System.out.println("Loopy propagation (lower network): BEL(A) = [" + bel.getValue(0) + ", "
				+ bel.getValue(1) + "]");
		System.out.println("L2U: P(A = a0) in [" + lower2U.getBowl(0).getBEL()[0] + ", "
				+ upper2U.getBowl(0).getBEL()[0] + "]");
		System.out.println("IPE over " + POLYTREES + " polytrees: P(A = a0) in [" + ipeLower + ", "
				+ ipeUpper + "]");
	}

	/**
	 * Builds A, B, C, D with the given tables, D observed in its first category.
	 */
	private static BayesNet network(double[][] p0)
	{
		// The index given to each variable matches its place in the array passed to BayesNet
		// below.
		CategoricalVariable a = new CategoricalVariable(0, "A", 2);
		CategoricalVariable b = new CategoricalVariable(1, "B", 2);
		CategoricalVariable c = new CategoricalVariable(2, "C", 2);
		CategoricalVariable d = new CategoricalVariable(3, "D", 2);
		// Each table lists the variable first and then its parents, the first parent slowest. So
		// in D's row, 0.8 is the column B = b0, C = c0, and 0.4 is B = b1, C = c0.
		a.setProbability(table(new CategoricalVariable[] {a}, p0[0]));
		b.setProbability(table(new CategoricalVariable[] {b, a}, p0[1]));
		c.setProbability(table(new CategoricalVariable[] {c, a}, p0[2]));
		d.setProbability(table(new CategoricalVariable[] {d, b, c}, p0[3]));
		// Evidence is set anew on each network this method builds.
		d.setObservedCategoryIndex(0);
		return new BayesNet(new CategoricalVariable[] {a, b, c, d});
	}

	/**
	 * The table of a binary variable (first in variables) from P(first category) per column.
	 */
	private static CategoricalProbability table(CategoricalVariable[] variables, double[] p0)
	{
		// For p0 = {0.7, 0.2} the values are {0.7, 0.2, 0.3, 0.8}. The variable's own category
		// changes slowest, so the first half is category 0 and the second half holds the
		// complements, column for column.
		double[] values = new double[2 * p0.length];
		for (int i = 0; i < p0.length; i++)
		{
			values[i] = p0[i];
			values[p0.length + i] = 1 - p0[i];
		}
		return new CategoricalProbability(variables, values);
	}
}
