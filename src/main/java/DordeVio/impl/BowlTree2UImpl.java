package DordeVio.impl;

import DordeVio.Bowl2U;
import DordeVio.BowlTree2U;

import embayes.data.BayesNet;
import embayes.data.CategoricalVariable;

/**
 * An implementation of the Bowl Tree interface for the 2-U propagation method.
 * 
 * 
 */
public final class BowlTree2UImpl implements BowlTree2U {
	
	private BayesNet bn;
	private Bowl2U[] bowls;
	private CategoricalVariable query;
	

	/**
	 * Constructor
	 * 
	 * @param bn
	 */
	public BowlTree2UImpl(BayesNet bn) {
		this.bn = bn;		
		bowls = new Bowl2U[bn.numberVariables()];	
	}
	
	
	/**
	 * Method of creating the tree of bowls, starting from the query node. 
	 */
	public void createBowlTree(CategoricalVariable query) {		

		boolean[] visited = new boolean[bn.numberVariables()];
		for (int i = 0; i < visited.length; i++) {
			visited[i] = false;
		}
		
		CategoricalVariable[] list = new CategoricalVariable[visited.length];
		
		int index = 0, lastPut = 0;
		
		list[0] = query;		
		
		// Walks the queue until every variable connected to the query has been dequeued.
		while (index != visited.length && list[index] != null) {
			CategoricalVariable present = list[index];
			CategoricalVariable[] children = bn.getChildren(present);		        
			CategoricalVariable[] parents = bn.getParentsAndSelf(present);
			
			if(!visited[present.getIndex()]) {					
				// Only the query itself can reach here unvisited; it claims the next index.
				bowls[lastPut] = new Bowl2UImpl(this.bn, present, lastPut);
				list[lastPut] = present;
				visited[present.getIndex()] = true;
				lastPut++;
			}	
			
			for (int i=0; i < children.length; i++) {
				if (!visited[children[i].getIndex()]) {
					bowls[lastPut] = new Bowl2UImpl(this.bn, children[i], lastPut);					
					(bowls[index]).addReferenceToPiToBowl(bowls[lastPut]);
					list[lastPut] = children[i];
					visited[children[i].getIndex()] = true;
					lastPut++;
				} else {			
						
					(bowls[index]).addReferenceToPiToBowl(getBowl(children[i]));					
				}
			}
			
			for (int i=0; i < parents.length; i++) {
				if (!visited[parents[i].getIndex()]) {
					bowls[lastPut] = new Bowl2UImpl(this.bn, parents[i], lastPut);					
					(bowls[index]).addReferenceToLambdaToBowl(bowls[lastPut]);
					list[lastPut] = parents[i];
					visited[parents[i].getIndex()] = true;
					lastPut++;
				} else {
					// getParentsAndSelf includes the node itself, so it is skipped to avoid
					// linking a bowl to itself.
					if(bowls[index].getVariable()!=parents[i]) {					
						(bowls[index]).addReferenceToLambdaToBowl(getBowl(parents[i]));					
					}
				}
			}
			
			index++;			
		}
		bowls = java.util.Arrays.copyOf(bowls, lastPut);
	}
	

	
	
	/**
	 * Builds bowls indexed by variable index, linking each edge in both directions, starting from
	 * the first variable and spreading through neighbours.
	 */
	public void createBowlPolytree() {
		int contVisit = 0;
		int index=0;
		int nVar = bn.numberVariables();
		CategoricalVariable[] list = bn.getVariables();
		
		int[] permutedIndex = new int[nVar];
		boolean[] visited = new boolean[nVar];
		
		for(int i = 0; i<visited.length; i++) {
			permutedIndex[i] = i;
			visited[i] = false;
		}		
		
		visited[list[permutedIndex[0]].getIndex()] = true;
		contVisit++;				
		
		CategoricalVariable present = list[permutedIndex[0]];
		bowls[present.getIndex()] = new Bowl2UImpl(this.bn, present, present.getIndex());
		
		CategoricalVariable[] children = bn.getChildren(present);			
		CategoricalVariable[] parents = bn.getParentsAndSelf(present);
		
				
		for (int i=0; i < children.length; i++) {					
			bowls[children[i].getIndex()] = new Bowl2UImpl(this.bn, children[i], children[i].getIndex());					
			(bowls[present.getIndex()]).addReferenceToPiToBowl(bowls[children[i].getIndex()]);
			(bowls[children[i].getIndex()]).addReferenceToLambdaToBowl(bowls[present.getIndex()]);
			visited[children[i].getIndex()] = true;			
			contVisit++;
			
		}
		
		
		// Starts at 1 because entry 0 of getParentsAndSelf is treated as the node itself.
		for (int i=1; i < parents.length; i++) {
			bowls[parents[i].getIndex()] = new Bowl2UImpl(this.bn, parents[i], parents[i].getIndex());					
			(bowls[present.getIndex()]).addReferenceToLambdaToBowl(bowls[parents[i].getIndex()]);
			(bowls[parents[i].getIndex()]).addReferenceToPiToBowl(bowls[present.getIndex()]);
			visited[parents[i].getIndex()] = true;				
			contVisit++;
		}
		
		index++;
		int contLastPass = -1;
		
		// Cycles through the variables repeatedly, expanding any visited one, until all are
		// visited.
		while (contVisit != visited.length) {
			if (visited[list[permutedIndex[index]].getIndex()]) {							
				present = list[permutedIndex[index]];
				
				children = bn.getChildren(present);		        
				parents = bn.getParentsAndSelf(present);
				
				for (int i=0; i < children.length; i++) {
					if (!visited[children[i].getIndex()]) {
						bowls[children[i].getIndex()] = new Bowl2UImpl(this.bn, children[i], children[i].getIndex());					
						(bowls[present.getIndex()]).addReferenceToPiToBowl(bowls[children[i].getIndex()]);
						(bowls[children[i].getIndex()]).addReferenceToLambdaToBowl(bowls[present.getIndex()]);
						visited[children[i].getIndex()] = true;			
						contVisit++;							
					}
				}
				
				for (int i=1; i < parents.length; i++) {
					if (!visited[parents[i].getIndex()]) {
						bowls[parents[i].getIndex()] = new Bowl2UImpl(this.bn, parents[i], parents[i].getIndex());					
						(bowls[present.getIndex()]).addReferenceToLambdaToBowl(bowls[parents[i].getIndex()]);
						(bowls[parents[i].getIndex()]).addReferenceToPiToBowl(bowls[present.getIndex()]);
						visited[parents[i].getIndex()] = true;				
						contVisit++;
					}
				}			
			}
			index++;
			// Wraps around so variables reached later in a pass are expanded in the next pass. A
			// pass that reaches no new variable starts from the first one not yet visited.
			if (index==nVar) {
				index=0;
				if (contVisit == contLastPass) {
					while (visited[list[permutedIndex[index]].getIndex()]) index++;
					present = list[permutedIndex[index]];
					bowls[present.getIndex()] = new Bowl2UImpl(this.bn, present, present.getIndex());
					visited[present.getIndex()] = true;
					contVisit++;
				}
				contLastPass = contVisit;
			}
		}					
	}
	
	
	public Bowl2U getBowl(int index) {
		return bowls[index];
	}	
	
	/**
	 * Method of returning the number of bowls.
	 * 
	 * @return int: number of bowls
	 */
	public int numberBowls() {
		return bowls.length;
	}
	
	
	/**
	 * Method of returning the bowl that contains the wanted node.
	 * 
	 * @param variable: the wanted node
	 * @return Bowl: the bowl that contains the node
	 */
	private Bowl2U getBowl(CategoricalVariable variable) {
		// Linear search by reference over bowls built so far; null slots are skipped.
		for (int i = 0; i < bowls.length; i++) {
			if ((bowls[i] != null) && (variable == bowls[i].getVariable()))
				return bowls[i];
		}
		return null;
	}
	
}
