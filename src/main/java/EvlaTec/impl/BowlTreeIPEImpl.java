package EvlaTec.impl;

import EvlaTec.ArcsIPE;
import DordeVio.Bowl2U;
import DordeVio.impl.Bowl2UImpl;
import EvlaTec.BowlTreeIPE;
import org.apache.commons.math3.random.MersenneTwister;

import embayes.data.BayesNet;
import embayes.data.CategoricalProbability;
import embayes.data.CategoricalVariable;
import embayes.data.DataFactory;
import embayes.data.impl.DataBasicFactory;

import java.io.DataInputStream;
import java.util.Random;

/**
 * Builds one bowl per network variable connected to the query, links the bowls by pi and lambda
 * references, and picks random spanning sets of valid arcs over them.
 */
public final class BowlTreeIPEImpl implements BowlTreeIPE {

	private BayesNet bn;
	private Bowl2U [] bowls;
	private CategoricalVariable query;
	private Random random = new Random();
	int randomBowlIndex;
	int randomInt;
	int orderingIndex;

	DataFactory factory;

	public BowlTreeIPEImpl(BayesNet bn) {
		this.bn = bn;
		this.bowls = new Bowl2U[bn.numberVariables()];
		this.factory = DataBasicFactory.getInstance();
	}



	/**
     * Create a new bowl tree to the polytree.
     * @param query The variable to set as the bowl-tree root.
     */
	public void createBowlTree(CategoricalVariable query){

		// The walk is breadth-first over list; index is the bowl being expanded and lastPut the
		// next free slot, so bowls[k] always holds list[k].
		boolean [] visited = new boolean[bn.numberVariables()];

		for(int i=0; i<visited.length; i++){
			visited[i] = false;
		}

		CategoricalVariable [] list = new CategoricalVariable[visited.length];
		int index = 0, lastPut = 0;
		list[0] = query;

		// The loop runs once per variable connected to query; the others get no bowl.
		while( index != visited.length && list[index] != null ){

			CategoricalVariable present = list[index];
			CategoricalVariable [] children = bn.getChildren(present);
			CategoricalVariable [] parents = bn.getParentsAndSelf(present);

			// Only the root reaches this branch, since every other entry was marked visited when
			// it was queued.
			if(!visited[present.getIndex()]) {
				// Creates a bowl
				bowls[lastPut] =  new Bowl2UImpl(bn, present, lastPut);	
				// Adds it to the list.
				list[lastPut] = present;
				// Sets that the node was visited.
				visited[present.getIndex()] = true;
				lastPut++;
			} 


			///////////////////////// Getting the children from the current node ///////////////////////////
			for(int i=0; i<children.length; i++){

				if(!visited[children[i].getIndex()]) {
					// Creates a bowl
					bowls[lastPut] =  new Bowl2UImpl(bn, children[i], lastPut);

					// Associates the current node's Pi message to the respective bowl.
					bowls[index].addReferenceToPiToBowl(bowls[lastPut]);

					// Adds it to the list
					list[lastPut] = children[i];
					// Sets that the node was visited
					visited[children[i].getIndex()] = true;
					lastPut++;

				} else {

					// Associates the current node's Pi message with the respective bowl.
					bowls[index].addReferenceToPiToBowl(getBowl(children[i]));

				}
			}

			///////////////////////// Getting the parents from the current node ///////////////////////////
			for(int i=0; i<parents.length; i++){

				if(!visited[parents[i].getIndex()]) {

					// Creates a bowl

					bowls[lastPut] =  new Bowl2UImpl(bn, parents[i], lastPut);

					// Associates the current node's lambda message to the respective bowl.
					bowls[index].addReferenceToLambdaToBowl(bowls[lastPut]);

					// Adds it to the list
					list[lastPut] = parents[i];
					// Sets that the node was visited
					visited[parents[i].getIndex()] = true;
					lastPut++;

				} else {

					// getParentsAndSelf includes the node itself, which is already visited, so it
					// must not be linked to its own bowl.
					if(bowls[index].getVariable() != parents[i]) {
						// Associates the current node's lambda message with the respective bowl.
						bowls[index].addReferenceToLambdaToBowl(getBowl(parents[i]));
					}

				}
			}			

			index++;
		}
		bowls = java.util.Arrays.copyOf(bowls, lastPut);

	}







	public Bowl2U getBowl(int index){
		return bowls[index];
	}

	public Bowl2U[] getBowls(){
		return bowls;
	}

	public int numberBowls(){
		return bowls.length;
	}


	public ArcsIPE[] createArcs(){

		ArcsIPE [] arcs = new ArcsIPE[bowls.length];


		for(int i=0; i<bowls.length; i++){
			arcs[i] = new ArcsIPE(bowls[i]); 
		}				

		return arcs;
	}


	public void pause(){

		DataInputStream dis = new DataInputStream(System.in);

		try {
			System.out.println(
			"Type some button to continue.");
			dis.readLine();
		}catch (Exception e) {
			System.out.println(e);
		}      
	}

	public ArcsIPE [] generateValidArcs(ArcsIPE [] arcs, int[] ordering, MersenneTwister rand){
		this.orderingIndex = 0;
		System.out.println("*** Starting generation of valid arcs.*******");
		ArcsIPE [] validArcs = arcs;
		// bowl list that already were visited
		boolean [] visitedBowls = new boolean[arcs.length];

		int max = bowls.length;
		// nextFloat lies in [0,1), so the index ranges from 0 to max-1; with 5 bowls, 0.99 gives
		// 4.
		randomBowlIndex = (int) (rand.nextFloat()*(max));

		Bowl2U startPointBowl = bowls[randomBowlIndex];
		visitedBowls[randomBowlIndex] = true;

		// -1 marks the start bowl as having no bowl it was entered from.
		visitNextBowl(startPointBowl, validArcs, visitedBowls, -1, ordering, rand);

		return validArcs;
	}


	/**
	 * Random walk: arcs to every unvisited neighbour are marked valid in both directions, then the
	 * walk moves to a random neighbour, visited or not, until all bowls are seen.
	 */
	public ArcsIPE [] generateValidArcs2(ArcsIPE [] arcs, int[] ordering, MersenneTwister rand){
		this.orderingIndex = 0;
		System.out.println("*** Starting generation of valid arcs.*******");
		ArcsIPE [] validArcs = arcs;
		// bowl list that already were visited
		boolean [] visitedBowls = new boolean[arcs.length];

		int max = bowls.length;
		randomBowlIndex = (int) (rand.nextFloat()*(max));

		Bowl2U actualBowl = bowls[randomBowlIndex];
		// ordering must hold at least bowls.length entries; each bowl is written once when it is
		// first reached.
		ordering[orderingIndex] = actualBowl.getBowlIndex();
		orderingIndex++;
		Bowl2U [] neighbourBowls = actualBowl.getNeighbourBowls();


		while(!visitedAllBowls(visitedBowls))
		{

			System.out.println ("Visiting the bowl:" + actualBowl.getVariable().getName());

			visitedBowls[actualBowl.getBowlIndex()] = true;

			neighbourBowls = actualBowl.getNeighbourBowls();
			for ( int i =0; i< neighbourBowls.length; i++)
			{
				if( !visitedBowls[neighbourBowls[i].getBowlIndex()])
				{
					visitedBowls[neighbourBowls[i].getBowlIndex()] = true;
					validArcs[actualBowl.getBowlIndex()].setValid(neighbourBowls[i]);
					validArcs[neighbourBowls[i].getBowlIndex()].setValid(actualBowl);
					ordering[orderingIndex] = neighbourBowls[i].getBowlIndex();
					orderingIndex++;
				}
			}

			if (!visitedAllBowls(visitedBowls))
			{
				max = neighbourBowls.length;
				// The next bowl may be one already visited, so the walk can revisit bowls before
				// it ends.
				randomInt =  (int) (rand.nextFloat()*(max));
				actualBowl = neighbourBowls[randomInt];
			}
		}

		return validArcs;
	}



	public boolean visitedAllBowls(boolean [] visitedBowls)
	{
		boolean visitedAll = true;
		for (int i = 0; i< visitedBowls.length; i++)
		{
			if (!visitedBowls[i])
			{
				visitedAll = false;
			}
		}
		return visitedAll;
	}

	/**
	 * Depth-first random walk; each bowl is marked visited by its caller before it is entered, so
	 * the arc back to the caller and the arc to the chosen child both become valid.
	 */
	public ArcsIPE [] visitNextBowl(Bowl2U actualBowl, ArcsIPE [] validArcs, boolean [] visitedBowls, int anteriorBowlIndex, int[] ordering, MersenneTwister rand){

		int actualBowlIndex = actualBowl.getBowlIndex();

		System.out.println ("Visiting the bowl:" + actualBowl.getVariable().getName());

		// orderingIndex is shared across the recursion, so ordering receives bowls in the order
		// they are first entered.
		ordering[orderingIndex] = actualBowl.getBowlIndex();
		orderingIndex++;

		if( anteriorBowlIndex!=-1 ){
			// Marks the actual and anterior bowl connected to actual
			validArcs[actualBowl.getBowlIndex()].setValid(bowls[anteriorBowlIndex]);

		}

		// Neighbours of the actual bowl
		Bowl2U []	neighbourBowls = actualBowl.getNeighbourBowls();

		Bowl2U [] visitableBowls = getVisitableBowls(neighbourBowls, visitedBowls);

		while(visitableBowls!=null){

			int max = visitableBowls.length;

			randomInt = (int) (rand.nextFloat()*(max));

			Bowl2U nextBowl = visitableBowls[randomInt];

			randomBowlIndex = nextBowl.getBowlIndex();
			visitedBowls[randomBowlIndex] = true;

			validArcs[actualBowl.getBowlIndex()].setValid(nextBowl);
			visitNextBowl(nextBowl, validArcs, visitedBowls, actualBowl.getBowlIndex(), ordering, rand);
			// Neighbours are fetched again because the recursive call may have visited some of
			// them.
			neighbourBowls = actualBowl.getNeighbourBowls();
			visitableBowls = getVisitableBowls(neighbourBowls, visitedBowls);

		}

		return validArcs;

	}

	/**
	 * Returns null instead of an empty array when no neighbour is unvisited; visitNextBowl relies
	 * on this to end its loop.
	 */
	public Bowl2U [] getVisitableBowls(Bowl2U [] neighbours, boolean [] visited){

		int [] visitablesIndex = new int [neighbours.length];

		int j = 0;

		for(int i = 0; i<neighbours.length; i++){
			int bowlIndex = neighbours[i].getBowlIndex();
			if(!visited[bowlIndex]){
				visitablesIndex[j] = bowlIndex;
				j++;
			}
		}

		Bowl2U [] visitables = new Bowl2U[j];

		if(j != 0){
			for(int i=0; i<j; i++){
				visitables[i] = bowls[visitablesIndex[i]];
			}
		}else{
			visitables = null;
		}


		return visitables;
	}


	public void printPolytree(ArcsIPE [] arcs){

		System.out.println("********* Generated polytree informations: ********");
		System.out.println("(Lambdas messages)");
		for(int i=0; i<arcs.length; i++){
			// Lambda arcs and pi arcs are indexed in the same order as the bowl's lambda and pi
			// references.
			for(int parent = 0; parent < arcs[i].getLambdasArcs().length; parent++){
				System.out.println("** " + arcs[i].getBowl().getVariable().getName() + " to " + bowls[i].getLambdaToBowl(parent).getVariable().getName() +
						": the lambda message is " + arcs[i].getLambdasArcs()[parent]);
			}


		}
		System.out.println("(Pis messages)");
		for(int i=0; i<arcs.length; i++){
			for(int child = 0; child < arcs[i].getPisArcs().length; child++){
				System.out.println("** " + arcs[i].getBowl().getVariable().getName() + " to " + bowls[i].getPiToBowl(child).getVariable().getName() +
						": the pi message is " + arcs[i].getPisArcs()[child]);
			}
		}


	}

	/**
	 * Auxiliary method to initialize the valid-IPE of the polytree.
	 * @param validArcs
	 */
	public void initializeMissingArcs(ArcsIPE [] validArcs, int value){


		for(int i=0; i<bowls.length; i++){
			for(int j=0; j< bowls[i].getLambdas_u().length; j++){
				if(!validArcs[i].getLambdasArcs()[j] ){
					// value/(1-value) would divide by zero at 1, so infinity is set directly; with
					// int arithmetic 0 gives 0, and values other than 0 or 1 give integer-divided
					// results.
					if(value == 1) {
						bowls[i].getLambdas_u()[j].setValue(0, Double.POSITIVE_INFINITY);
					} else {
						bowls[i].getLambdas_u()[j].setValue(0, value/(1-value));   
					}
				}
			}


			for(int j = 0; j< bowls[i].getPis_y().length ; j++){
				if(!validArcs[i].getPisArcs()[j]){
					// Unused pi messages are set to the point mass given by value, where 0 gives
					// (0,1) and 1 gives (1,0).
					bowls[i].getPis_y()[j].setValue(0, value);
					bowls[i].getPis_y()[j].setValue(1, 1 - value);
				}
			}

		}
	}


	private CategoricalProbability createProbability(CategoricalVariable variable) {
		int numberValues = variable.numberCategories();
		double [] table = new double[numberValues];
		for(int i=0;i<numberValues;i++) {table[i] = 1.0;}
		return factory.newCategoricalProbability(variable,table);
	}

	private CategoricalProbability createProbability(CategoricalProbability probability, int nCategories) {
	    double [] table = new double[nCategories];
	    for(int i=0;i<nCategories;i++) {table[i] = 1.0;}

	    // The new table has the variables of the given probability and is filled with ones.
	    return factory.newCategoricalProbability(probability.getVariables(), table, 1 );
	}

	/**
	 * Lookup is by identity, and bowls not yet built are skipped; null means the variable has no
	 * bowl yet.
	 */
	private Bowl2U getBowl(CategoricalVariable variable){

		for(int i=0; i < bowls.length; i++){
			if(bowls[i] != null) 
				if(variable == bowls[i].getVariable()){
					return bowls[i];
				}
		}

		return null;
	}

}
