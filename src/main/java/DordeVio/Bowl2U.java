/*
 * Declares the node used by the propagation classes. Each bowl wraps one categorical variable and
 * keeps its own lambda, pi and belief. It also keeps the lambda_u messages it sends to parent
 * bowls, the pi_y messages it sends to child bowls, and the messages it receives from both sides.
 */
package DordeVio;

import embayes.data.CategoricalProbability;
import embayes.data.CategoricalVariable;

public interface Bowl2U {
	
	
	public void setVariablesToLambdasIn(CategoricalProbability[] lambdas);

	
	public void setVariablesToPisIn(CategoricalProbability[] pis);
	
	
	public CategoricalProbability[] getLambdasIn();

	public CategoricalProbability[] getPisIn();

	
	
	public void addReferenceToLambdaToBowl(Bowl2U bowl);
	
	
	public void addReferenceToPiToBowl(Bowl2U bowl);
	
	
	public CategoricalProbability getLambda();
	
	
	public CategoricalProbability getPi();
	
	
	public void setLambda(CategoricalProbability lambda);
	
	
	public void setPi(CategoricalProbability pi);
	
	
	public void setBEL(double[] bel);
	
	
	public double[] getBEL();
	
	
	public CategoricalVariable getVariable();
	
	public CategoricalProbability getNodeProbability();
	
	public CategoricalProbability[] getLambdas_u();
	
	public CategoricalProbability[] getPis_y();
	
	
	/**
	 * Stores a lambda arriving from the given child bowl in that child's incoming slot.
	 */
	public void setProbabilityLambdaIn (CategoricalProbability probability, Bowl2U bowl);
	
	public void setProbabilityPiIn (CategoricalProbability probability, Bowl2U bowl);
	
	

	public void setLambda_u(CategoricalProbability probability, int index);
	
	public void setPi_y(CategoricalProbability probability, int index);
	
	
	public CategoricalProbability getLambda_u(Bowl2U bowl);
	
	public CategoricalProbability getPi_y(Bowl2U bowl);
	

	public Bowl2U getLambdaToBowl(int bowlIndex);
	
	
	public Bowl2U getPiToBowl(int bowlIndex);
	
		
	
	/**
	 * Tells whether a lambda_u for the given bowl can be formed, meaning every other parent's
	 * incoming pi is already present.
	 */
	public boolean checkLambda_uPossibility(Bowl2U bowl); 
	
	
	public boolean checkPi_yPossibility(Bowl2U bowl); 
	
	
	public int getNeighbourNumber();
	
	
	public Bowl2U[] getNeighbourBowls();
	
	
	public int getBowlIndex();
	
	
}
