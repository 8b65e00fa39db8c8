// Stand-in for the EmBayes library (no registry serves it): only the members this project calls.
package embayes.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of tables to multiply together. Null entries are skipped.
 */
public class CategoricalProbabilityArray
{
	private CategoricalProbability[] probabilities;

	public CategoricalProbabilityArray(CategoricalProbability[] probabilities)
	{
		this.probabilities = probabilities.clone();
	}

	/**
	 * The product of all the tables, summed over every variable not kept.
	 */
	public CategoricalProbability multiply(CategoricalVariable[] keep)
	{
		return multiplyAndSumOut(keep, new CategoricalVariable[0]);
	}

	/**
	 * The product of all the tables, summed over every variable not kept, as a table over the kept
	 * variables in their order; sumOut is implied by keep, and a variable listed twice does no harm.
	 */
	public CategoricalProbability multiplyAndSumOut(CategoricalVariable[] keep,
			CategoricalVariable[] sumOut)
	{
		List<CategoricalVariable> all = new ArrayList<CategoricalVariable>();
		for (int i = 0; i < keep.length; i++)
		{
			if (!all.contains(keep[i]))
				all.add(keep[i]);
		}
		for (int t = 0; t < probabilities.length; t++)
		{
			for (int i = 0; probabilities[t] != null && i < probabilities[t].numberVariables(); i++)
			{
				if (!all.contains(probabilities[t].getVariable(i)))
					all.add(probabilities[t].getVariable(i));
			}
		}

		int size = 1;
		for (int i = 0; i < keep.length; i++)
		{
			size *= keep[i].numberCategories();
		}
		double[] result = new double[size];
		int[] state = new int[all.size()];
		do
		{
			double product = 1;
			for (int t = 0; t < probabilities.length; t++)
			{
				if (probabilities[t] != null)
					product *= probabilities[t].getValue(categoriesOf(probabilities[t].getVariables(), all, state));
			}
			int index = 0;
			for (int i = 0; i < keep.length; i++)
			{
				index = index * keep[i].numberCategories() + state[all.indexOf(keep[i])];
			}
			result[index] += product;
		}
		while (next(state, all));

		return new CategoricalProbability(keep, result);
	}

	private static int[] categoriesOf(CategoricalVariable[] variables, List<CategoricalVariable> all,
			int[] state)
	{
		int[] categories = new int[variables.length];
		for (int i = 0; i < variables.length; i++)
		{
			categories[i] = state[all.indexOf(variables[i])];
		}
		return categories;
	}

	/**
	 * Steps the joint state like a counter, the last variable fastest; false after the last state.
	 */
	private static boolean next(int[] state, List<CategoricalVariable> all)
	{
		for (int i = state.length - 1; i >= 0; i--)
		{
			state[i]++;
			if (state[i] < all.get(i).numberCategories())
				return true;
			state[i] = 0;
		}
		return false;
	}
}
