/*
 * Declares one node of a belief-propagation structure. A bowl holds a variable's lambda, pi and
 * belief. It also holds the messages arriving from its children (lambdasIn) and from its parents
 * (pisIn), and the messages it sends back (lambda_u to parents, pi_y to children). Each slot is
 * paired with the neighbouring bowl it exchanges with.
 */
package Propagation;

import embayes.data.CategoricalProbability;
import embayes.data.CategoricalVariable;

public interface Bowl
{
	public void setVariablesToLambdasIn(CategoricalProbability[] lambdas);

	public void setVariablesToPisIn(CategoricalProbability[] pis);

	public CategoricalProbability[] getLambdasIn();

	public CategoricalProbability[] getPisIn();

	public void addReferenceToLambdaToBowl(Bowl bowl);

	public void addReferenceToPiToBowl(Bowl bowl);

	public CategoricalProbability getLambda();

	public CategoricalProbability getPi();

	public void setLambda(CategoricalProbability lambda);

	public void setPi(CategoricalProbability pi);

	public void setBEL(CategoricalProbability bel);

	public CategoricalProbability getBEL();

	public CategoricalVariable getVariable();

	public CategoricalProbability getNodeProbability();

	public CategoricalProbability[] getLambdas_u();

	public CategoricalProbability[] getPis_y();

	/**
	 * Stores an incoming message in the slot paired with the given sending bowl.
	 */
	public void setProbabilityLambdaIn(CategoricalProbability probability, Bowl bowl);

	public void setProbabilityPiIn(CategoricalProbability probability, Bowl bowl);

	public void setLambda_u(CategoricalProbability probability, int index);

	public void setPi_y(CategoricalProbability probability, int index);

	public CategoricalProbability getLambda_u(Bowl bowl);

	public CategoricalProbability getPi_y(Bowl bowl);

	public Bowl getLambdaToBowl(int bowlIndex);

	public Bowl getPiToBowl(int bowlIndex);

	/**
	 * Tells whether every incoming message needed to send to the given neighbour has arrived.
	 */
	public boolean checkLambda_uPossibility(Bowl bowl);

	public boolean checkPi_yPossibility(Bowl bowl);
}
