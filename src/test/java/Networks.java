import embayes.data.BayesNet;
import embayes.data.CategoricalProbability;
import embayes.data.CategoricalVariable;

/**
 * Builds small networks of binary variables and works out their exact answers by enumerating
 * every joint state. parents[i] lists the parents of variable i; p0[i] holds P(category 0 | parents)
 * for each parent configuration, the first parent slowest.
 */
final class Networks
{
	private Networks()
	{
	}

	/** observed[i] is the observed category of variable i, or -1. */
	static BayesNet binary(int[][] parents, double[][] p0, int[] observed)
	{
		CategoricalVariable[] variables = new CategoricalVariable[parents.length];
		for (int i = 0; i < variables.length; i++)
		{
			// Names follow the index: 0 is A, 1 is B.
			variables[i] = new CategoricalVariable(i, String.valueOf((char) ('A' + i)), 2);
			if (observed[i] >= 0)
				variables[i].setObservedCategoryIndex(observed[i]);
		}
		for (int i = 0; i < variables.length; i++)
		{
			CategoricalVariable[] tableVariables = new CategoricalVariable[parents[i].length + 1];
			tableVariables[0] = variables[i];
			for (int j = 0; j < parents[i].length; j++)
				tableVariables[j + 1] = variables[parents[i][j]];
			int columns = p0[i].length;
			double[] values = new double[2 * columns];
			for (int c = 0; c < columns; c++)
			{
				values[c] = p0[i][c];
				// Same layout as the main example: {0.7, 0.2} gives {0.7, 0.2, 0.3, 0.8}.
				values[columns + c] = 1 - p0[i][c];
			}
			variables[i].setProbability(new CategoricalProbability(tableVariables, values));
		}
		return new BayesNet(variables);
	}

	/** P(query = 0 | evidence). */
	static double posterior(int[][] parents, double[][] p0, int[] observed, int query)
	{
		int n = parents.length;
		double joint = 0, evidence = 0;
		// Bit i of state is the category of variable i; 2^n states, so only small networks.
		for (int state = 0; state < (1 << n); state++)
		{
			double weight = 1;
			for (int i = 0; i < n; i++)
			{
				int category = (state >> i) & 1;
				// A state against the evidence gets weight 0 and adds nothing to either sum.
				if (observed[i] >= 0 && observed[i] != category)
					weight = 0;
				int column = 0;
				for (int j = 0; j < parents[i].length; j++)
					column = 2 * column + ((state >> parents[i][j]) & 1);
				weight *= category == 0 ? p0[i][column] : 1 - p0[i][column];
			}
			evidence += weight;
			if (((state >> query) & 1) == 0)
				joint += weight;
		}
		// Evidence of probability 0 makes this 0/0, NaN.
		return joint / evidence;
	}

	/** The least and the greatest P(query = 0 | evidence) over the end points of every column. */
	static double[] bounds(int[][] parents, double[][] lower, double[][] upper, int[] observed, int query)
	{
		int columns = 0;
		for (int i = 0; i < lower.length; i++)
			columns += lower[i].length;
		// Sentinels that the first posterior replaces in both ends.
		double[] result = {Double.MAX_VALUE, -Double.MAX_VALUE};
		// One bit per column: POLYTREE has 1 + 1 + 4 + 2 = 8 columns, so 256 networks.
		for (int choice = 0; choice < (1 << columns); choice++)
		{
			double[][] p0 = new double[lower.length][];
			int bit = 0;
			for (int i = 0; i < lower.length; i++)
			{
				p0[i] = new double[lower[i].length];
				for (int c = 0; c < p0[i].length; c++, bit++)
					p0[i][c] = ((choice >> bit) & 1) == 0 ? lower[i][c] : upper[i][c];
			}
			double p = posterior(parents, p0, observed, query);
			result[0] = Math.min(result[0], p);
			result[1] = Math.max(result[1], p);
		}
		return result;
	}
}
