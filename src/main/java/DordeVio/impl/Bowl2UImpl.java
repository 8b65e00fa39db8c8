/*
 * Holds the propagation state of one network variable: its lambda, pi and two-value belief, the
 * messages it sends and the messages it receives. Each outgoing array runs parallel to a neighbour
 * array, and incoming slot i belongs to the same neighbour as outgoing slot i. A neighbour must
 * therefore be linked with an addReference method before setLambda_u, setPi_y or the getters that
 * search by bowl are used.
 */
package DordeVio.impl;

import DordeVio.Bowl2U;

import embayes.data.BayesNet;
import embayes.data.CategoricalProbability;
import embayes.data.CategoricalVariable;
import embayes.data.DataFactory;
import embayes.data.impl.DataBasicFactory;

/**
 * An implementation of the Bowl interface for the 2-U propagation method.
 * 
 * 
 */
public final class Bowl2UImpl implements Bowl2U {
	
	private CategoricalProbability[] lambdasIn;
	private CategoricalProbability[] pisIn;
	
	
	private CategoricalVariable variable;
	
	private CategoricalProbability lambda;
	private CategoricalProbability pi;
	
	/**
	 * Starts as two zeros and only setBEL replaces it, so it assumes a two-category variable.
	 */
	double[] BEL = new double[2];
	
	/**
	 * Child slots follow the order children were linked: pi_y[i] goes to pi_yToBowl[i], and that
	 * child's lambda lands in lambdasIn[i]; parent arrays pair up the same way.
	 */
	private CategoricalProbability[] pi_y;
	private CategoricalProbability[] lambda_u;
	
	private Bowl2U[] pi_yToBowl;
	private Bowl2U[] lambda_uToBowl;
	
	private int index;
	
	private Double constante = new Double(1.0);

	private BayesNet bn;
	private DataFactory factory;
	

	
	/**
	 * Constructor
	 * 
	 * @param bn
	 * @param var 
	 * @param index
	 */
	public Bowl2UImpl(BayesNet bn, CategoricalVariable var, int index) {
	
		this.variable = var;
		this.bn = bn;
		this.index = index;
		factory = DataBasicFactory.getInstance();
		
		CategoricalVariable[] children = bn.getChildren(var);   
		CategoricalVariable[] parentsAndSelf = bn.getParentsAndSelf(var);
		
		pi_y = new CategoricalProbability[children.length];
		pi_yToBowl= new Bowl2U[children.length];
		lambdasIn = new CategoricalProbability[children.length];
		
		// getParentsAndSelf includes the variable itself, so one is subtracted to count parents
		// only; a root gets empty arrays.
		lambda_u = new CategoricalProbability[parentsAndSelf.length-1];
		lambda_uToBowl = new Bowl2U[parentsAndSelf.length-1];
		pisIn = new CategoricalProbability[parentsAndSelf.length-1];
		
		
		// A variable with no children gets a neutral lambda of 1.0, stored as one value rather
		// than one per category.
		if ( pi_y.length==0 ) {
			
			double[] values = new double[var.numberCategories()];
			for (int i=0; i<values.length; i++) {
				values[i]=1.0;
			}
			
			this.lambda = factory.newCategoricalProbability(var, new double[] {1.0});
		}
				
		if ( lambda_u.length==0 ) {
			this.pi = factory.newCategoricalProbability(var, var.getProbability().getValues());				
		}
						
		if  (var.isObserved())  {						
			double[] observedValue = new  double[var.numberCategories()];						
			int indexObserved = var.getObservedCategoryIndex();			
			for (int i=0; i<observedValue.length; i++) {
								
				if (indexObserved==i) observedValue[i]=1.0;
				else observedValue[i]=0.0;				//PARA EVIDENCIA
			} 
					
			// Evidence overrides lambda. In the belief formula 1/(1+(1/pi-1)/lambda), infinity
			// gives belief 1 for the first category, while 0.0 gives 0 when 0<pi<1.
			if (indexObserved==0) this.lambda = factory.newCategoricalProbability(var, new double[] {Double.POSITIVE_INFINITY});//OBS.: Feito para o caso de 2 variaveis (para + de 2 acho q n importa) 
			else this.lambda = factory.newCategoricalProbability(var, new double[] {0.0}); //valores "bons" + infinitos = "nan"						
		}
		
				
				
	}
	
	
	
	/**
	 * Matches the neighbour by object identity and fills every matching slot; a bowl that was
	 * never linked changes nothing.
	 */
	public void setProbabilityLambdaIn (CategoricalProbability prob, Bowl2U bowl) {
		for (int i=0; i<pi_yToBowl.length;i++) {
			if (pi_yToBowl[i]==bowl) {
				lambdasIn[i]=prob;
			}
		}
	}
	
	public void setProbabilityPiIn(CategoricalProbability lambda, Bowl2U bowl) {
		for (int i=0; i<lambda_uToBowl.length;i++) {
			if (lambda_uToBowl[i]==bowl) {
				pisIn[i]=lambda;
			}
		}
	}
	
	
	public void setVariablesToLambdasIn(CategoricalProbability[] lambdas) {
		this.lambdasIn = lambdas;
	}
	
	
	public void setVariablesToPisIn(CategoricalProbability[] pis) {
		this.pisIn = pis;
	}
	
	
	
	public CategoricalProbability[] getLambdasIn() {
		return lambdasIn;
	}
	
	public CategoricalProbability[] getPisIn() {
		return pisIn;
	}
	
	
	
	/**
	 * Links the bowl into the first free parent slot and at once hands it this slot's current
	 * lambda_u, which stays null until setLambda_u runs. If every slot is taken, the call does
	 * nothing.
	 */
	public void addReferenceToLambdaToBowl(Bowl2U bowl) {		
		for (int i=0;i<lambda_uToBowl.length;i++) {
			if (lambda_uToBowl[i]==null) {
				lambda_uToBowl[i]=bowl;
				bowl.setProbabilityLambdaIn(lambda_u[i],this);
				break;
			}
		}		
	}
	
	
	public void addReferenceToPiToBowl(Bowl2U bowl) {
		for (int i=0;i<pi_yToBowl.length;i++) {
			if (pi_yToBowl[i]==null) {
				pi_yToBowl[i]=bowl;				
				bowl.setProbabilityPiIn(pi_y[i],this);
				break;
			}
		}
	}
	
	
	public CategoricalProbability getLambda() {
		return lambda;
	}
	
	
	public CategoricalProbability getPi() {
		return pi;
	}
	
	
	public void setLambda(CategoricalProbability lambda) {
		this.lambda = lambda;
	}
	
	
	public void setPi(CategoricalProbability pi) {
		this.pi = pi;
	}
	
	public void setBEL(double[] bel) {
		BEL = bel;
	}
	
	public double[] getBEL(){
		return BEL;
	}
	

	
	// Esse metodo retorna a variavel
	public CategoricalVariable getVariable() {
		return variable;
	}
	
	public CategoricalProbability getNodeProbability() {
		return variable.getProbability();
	}
	
	
	public CategoricalProbability[] getLambdas_u() {
		return lambda_u;
	}
	
	
	public CategoricalProbability[] getPis_y() {
		return pi_y;
	}
	
	
	/**
	 * The slot must already be linked, otherwise the null neighbour is dereferenced and throws.
	 * The new message is also pushed into that neighbour's incoming array.
	 */
	public void setLambda_u(CategoricalProbability prob, int index) {
		 lambda_u[index]=prob;			 
		lambda_uToBowl[index].setProbabilityLambdaIn(prob, this);
	}
	

	public void setPi_y(CategoricalProbability prob, int index) {
		pi_y[index]=prob;
		pi_yToBowl[index].setProbabilityPiIn(prob, this);
	}
	
	
	/**
	 * Linear search by identity. When the bowl is not a child neighbour, i stops at pi_y.length
	 * and the access throws ArrayIndexOutOfBoundsException.
	 */
	public CategoricalProbability getPi_y(Bowl2U bowl) {
		
		int i;
		for (i=0;i<pi_y.length && bowl!=pi_yToBowl[i];i++);
		return (pi_y[i]);
	}
	
		
	
	public CategoricalProbability getLambda_u(Bowl2U bowl) {
		int i;
		for (i=0;i<lambda_u.length && bowl!=lambda_uToBowl[i];i++) ;
		return(lambda_u[i]);
	}
	
	
	public Bowl2U getPiToBowl(int bowlIndex ) {
		return pi_yToBowl[bowlIndex];
	}
	
	
	public Bowl2U getLambdaToBowl(int bowlIndex ) {
		return lambda_uToBowl[bowlIndex];
	}
	
	
	/**
	 * True when every incoming lambda has arrived except possibly the given bowl's. Example: with
	 * children A and B and only A's lambda stored, asking for B gives true and asking for A gives
	 * false.
	 */
	public boolean checkPi_yPossibility(Bowl2U bowl) {
		for (int i=0;i<lambdasIn.length;i++) {
			if (lambdasIn[i]==null && pi_yToBowl[i]!=bowl) return false;
		}
		return true;
	}
	
	
	public boolean checkLambda_uPossibility(Bowl2U bowl) {
		for (int i=0;i<pisIn.length;i++) {
			if (pisIn[i]==null && lambda_uToBowl[i]!=bowl) return false;
		}
		return true;
	}
	
	
	public int getNeighbourNumber() {
		return lambda_uToBowl.length+pi_yToBowl.length;
	}
	
	
	public int getBowlIndex() {
		return index;
	}
	
	
	/**
	 * Children come first, then parents: two children and one parent give {child0, child1,
	 * parent0}, and unlinked slots appear as null.
	 */
	public Bowl2U[] getNeighbourBowls() {
		
		Bowl2U[] neighbours = new Bowl2U[getNeighbourNumber()];
		
		for (int i=0;i<pi_yToBowl.length;i++) {
			neighbours[i] = pi_yToBowl[i] ;
		}
		
		for (int i = pi_yToBowl.length;i<getNeighbourNumber();i++) {
			neighbours[i] = lambda_uToBowl[i-pi_yToBowl.length];
		}		
		
		return neighbours;
		
	}
	
	
	
}
