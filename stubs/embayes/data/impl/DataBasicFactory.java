// Stand-in for the EmBayes library (no registry serves it): only the members this project calls.
package embayes.data.impl;

import embayes.data.CategoricalProbability;
import embayes.data.CategoricalProbabilityArray;
import embayes.data.CategoricalVariable;
import embayes.data.DataFactory;

public final class DataBasicFactory implements DataFactory
{
	private static final DataBasicFactory INSTANCE = new DataBasicFactory();

	public static DataBasicFactory getInstance()
	{
		return INSTANCE;
	}

	public CategoricalProbability newCategoricalProbability(CategoricalVariable variable, double[] values)
	{
		return new CategoricalProbability(new CategoricalVariable[] {variable}, values);
	}

	public CategoricalProbability newCategoricalProbability(CategoricalVariable[] variables,
			double[] values, int flag)
	{
		return new CategoricalProbability(variables, values);
	}

	public CategoricalProbabilityArray newCategoricalProbabilityArray(CategoricalProbability[] probabilities)
	{
		return new CategoricalProbabilityArray(probabilities);
	}
}
