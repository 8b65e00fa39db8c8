// Stand-in for the EmBayes library (no registry serves it): only the members this project calls.
package embayes.data;

/**
 * A table over its variables, values in row-major order: the first variable changes slowest and
 * the last fastest. The number of values is not checked against the variables.
 */
public class CategoricalProbability
{
	private CategoricalVariable[] variables;
	private double[] values;

	public CategoricalProbability(CategoricalVariable[] variables, double[] values)
	{
		this.variables = variables.clone();
		this.values = values.clone();
	}

	public CategoricalVariable[] getVariables()
	{
		return variables;
	}

	public CategoricalVariable getVariable(int index)
	{
		return variables[index];
	}

	public int numberVariables()
	{
		return variables.length;
	}

	public double[] getValues()
	{
		return values;
	}

	public double getValue(int index)
	{
		return values[index];
	}

	/**
	 * @param categories one category index per variable, in the order of the variables
	 */
	public double getValue(int[] categories)
	{
		int index = 0;
		for (int i = 0; i < variables.length; i++)
		{
			index = index * variables[i].numberCategories() + categories[i];
		}
		return values[index];
	}

	public void setValue(int index, double value)
	{
		values[index] = value;
	}

	public void normalize()
	{
		double sum = 0;
		for (int i = 0; i < values.length; i++)
		{
			sum += values[i];
		}
		for (int i = 0; i < values.length; i++)
		{
			values[i] /= sum;
		}
	}
}
