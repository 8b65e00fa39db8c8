package Propagation.impl;

import Propagation.Bowl;
import Propagation.BowlTree;

import embayes.data.BayesNet;
import embayes.data.CategoricalVariable;

public final class BowlTreeImpl implements BowlTree
{
	private BayesNet bn;
	private Bowl[] bowls;
	private CategoricalVariable query;

	public BowlTreeImpl(BayesNet bn)
	{
		this.bn = bn;
		// One slot per network variable; createBowlTree keeps only the bowls of the variables
		// connected to the query.
		this.bowls = new Bowl[bn.numberVariables()];
	}

	public void createBowlTree(CategoricalVariable query)
	{
		// The marks
		boolean[] visited = new boolean[bn.numberVariables()];

		for (int i = 0; i < visited.length; i++)
		{
			visited[i] = false;
		}

		CategoricalVariable[] list =  new CategoricalVariable[visited.length];

		int index = 0;
		int lastPut = 0;
		CategoricalVariable present;

		CategoricalVariable[] children;

		CategoricalVariable[] parents;

		list[index] = query;
		// list acts as a queue: index is the one being expanded, and lastPut is the next free
		// slot; it runs out at the last variable connected to the query.
		while (index != visited.length && list[index] != null)
		{
			present = list[index];
			children = bn.getChildren(present);
			parents = bn.getParentsAndSelf(present);
			//Put the present variable in the bowl
			if (!visited[present.getIndex()])
			{
				this.bowls[lastPut] = new BowlImpl(bn, present, lastPut);
				list[lastPut] = present;
				visited[present.getIndex()] = true;
				lastPut++;
			}

			//Put all the children in the bowl
			for (int i = 0; i < children.length; i++)
			{
				if (!visited[children[i].getIndex()])
				{
					this.bowls[lastPut] = new BowlImpl(bn, children[i], lastPut);
					// Linking the child also sets the child's pisIn slot from this bowl.
					this.bowls[index].addReferenceToPiToBowl(bowls[lastPut]);
					list[lastPut] = children[i];
					visited[children[i].getIndex()] = true;
					lastPut++;
				}
				else
				{
					// Already-placed neighbours are still linked, so undirected cycles gain extra
					// references rather than new bowls.
					this.bowls[index].addReferenceToPiToBowl(getBowl(children[i]));
				}
			}
			//Put all the parents in the bowl
			for (int i = 0; i < parents.length; i++)
			{
				if (!visited[parents[i].getIndex()])
				{
					this.bowls[lastPut] = new BowlImpl(bn, parents[i], lastPut);
					this.bowls[index].addReferenceToLambdaToBowl(bowls[lastPut]);
					list[lastPut] = parents[i];
					visited[parents[i].getIndex()] = true;
					lastPut++;
				}
				else
				{
					// getParentsAndSelf also returns the variable itself, which must not be linked
					// as its own parent.
					if (this.bowls[index].getVariable() != parents[i])
					{
						this.bowls[index].addReferenceToLambdaToBowl(getBowl(parents[i]));
					}
				}
			}
			index++;
		}
		this.bowls = java.util.Arrays.copyOf(this.bowls, lastPut);
	}

	public Bowl getBowl(int index)
	{
		return this.bowls[index];
	}

	public int numberBowls()
	{
		return this.bowls.length;
	}

	/**
	 * Compared by identity, with null slots skipped because bowls are filled while the tree is
	 * being built.
	 */
	private Bowl getBowl(CategoricalVariable variable)
	{
		for (int i = 0; i < this.bowls.length; i++)
		{
			if (this.bowls[i] != null && variable == this.bowls[i].getVariable())
			{
				return bowls[i];
			}
		}
		return null;
	}
}
