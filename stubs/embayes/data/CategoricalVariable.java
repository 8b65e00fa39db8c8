// Stand-in for the EmBayes library (no registry serves it): only the members this project calls.
package embayes.data;

/**
 * A categorical variable of a network: its place in the network, its name, its number of
 * categories, its table P(variable | parents) and, when observed, the observed category.
 */
public class CategoricalVariable
{
	private int index;
	private String name;
	private int numberCategories;
	private CategoricalProbability probability;
	private int observedCategoryIndex = -1;

	public CategoricalVariable(int index, String name, int numberCategories)
	{
		this.index = index;
		this.name = name;
		this.numberCategories = numberCategories;
	}

	public int getIndex()
	{
		return index;
	}

	public String getName()
	{
		return name;
	}

	public int numberCategories()
	{
		return numberCategories;
	}

	public CategoricalProbability getProbability()
	{
		return probability;
	}

	public void setProbability(CategoricalProbability probability)
	{
		this.probability = probability;
	}

	public boolean isObserved()
	{
		return observedCategoryIndex >= 0;
	}

	/**
	 * -1 when the variable is not observed.
	 */
	public int getObservedCategoryIndex()
	{
		return observedCategoryIndex;
	}

	public void setObservedCategoryIndex(int observedCategoryIndex)
	{
		this.observedCategoryIndex = observedCategoryIndex;
	}
}
