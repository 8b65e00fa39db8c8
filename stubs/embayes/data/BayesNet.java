// Stand-in for the EmBayes library (no registry serves it): only the members this project calls.
package embayes.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A network of variables; its arcs are given by each variable's table, whose first variable is
 * the variable itself and whose others are its parents.
 */
public class BayesNet
{
	private CategoricalVariable[] variables;

	public BayesNet(CategoricalVariable[] variables)
	{
		this.variables = variables.clone();
	}

	public int numberVariables()
	{
		return variables.length;
	}

	public CategoricalVariable[] getVariables()
	{
		return variables;
	}

	/**
	 * The variables whose table lists the given variable among its parents.
	 */
	public CategoricalVariable[] getChildren(CategoricalVariable variable)
	{
		List<CategoricalVariable> children = new ArrayList<CategoricalVariable>();
		for (int i = 0; i < variables.length; i++)
		{
			CategoricalProbability table = variables[i].getProbability();
			for (int j = 1; j < table.numberVariables(); j++)
			{
				if (table.getVariable(j) == variable)
					children.add(variables[i]);
			}
		}
		return children.toArray(new CategoricalVariable[children.size()]);
	}

	/**
	 * The variables of the given variable's table: the variable itself first, then its parents.
	 */
	public CategoricalVariable[] getParentsAndSelf(CategoricalVariable variable)
	{
		return variable.getProbability().getVariables().clone();
	}
}
