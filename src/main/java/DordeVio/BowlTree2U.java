/*
 * Declares building bowls for a network's variables and looking them up by index.
 */
package DordeVio;

import embayes.data.CategoricalVariable;

public interface BowlTree2U {


	public void createBowlTree(CategoricalVariable query);
	
	
	public void createBowlPolytree();
	
	
	public Bowl2U getBowl(int index);
	

	public int numberBowls();
	
	
}
