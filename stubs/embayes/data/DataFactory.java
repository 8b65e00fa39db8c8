// Stand-in for the EmBayes library (no registry serves it): only the members this project calls.
package embayes.data;

/**
 * Makes tables and arrays of tables; a new table copies the values it is given.
 */
public interface DataFactory
{
	public CategoricalProbability newCategoricalProbability(CategoricalVariable variable, double[] values);

	/**
	 * @param flag callers pass 1; the stand-in does not read it
	 */
	public CategoricalProbability newCategoricalProbability(CategoricalVariable[] variables,
			double[] values, int flag);

	public CategoricalProbabilityArray newCategoricalProbabilityArray(CategoricalProbability[] probabilities);
}
