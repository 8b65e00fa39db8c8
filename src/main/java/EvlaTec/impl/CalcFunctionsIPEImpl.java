/*
 * Computes two-state belief and message values for the bowls from categorical tables. Belief-style
 * results combine the state-0 pi value with a lambda ratio. Pi and ro tables come from multiplying
 * a conditional table by incoming pi tables and summing out the other variables. The shared
 * factory is fetched again inside several methods before it is used.
 */
package EvlaTec.impl;

import EvlaTec.CalcFunctionsIPE;

import embayes.data.CategoricalProbability;
import embayes.data.CategoricalProbabilityArray;
import embayes.data.CategoricalVariable;
import embayes.data.DataFactory;
import embayes.data.impl.DataBasicFactory;

public final class CalcFunctionsIPEImpl implements CalcFunctionsIPE {

	DataFactory factory = DataBasicFactory.getInstance();

	public double[] calcBEL(CategoricalProbability lambda, CategoricalProbability pi){
		double [] bel = new double[2];

        // Treats lambda as a likelihood ratio; e.g. pi 0.5 and lambda 3 give 1/(1 + 1/3) = 0.75,
        // while lambda 1 leaves pi unchanged.
        bel[0] = 1.0 / (1.0 + ( (1.0/pi.getValues()[0]) - 1.0) * 1.0/lambda.getValues()[0]);

		bel[1] = 1.0 - bel[0];

		return bel;
	}


	public CategoricalProbability calcLambda(CategoricalProbability [] lambdas){

		this.factory = DataBasicFactory.getInstance();

		// The result copies the variables and values of the first lambda, so an empty array fails
		// here, and only entry 0 is then overwritten.
		CategoricalProbability lambda =	factory.newCategoricalProbability(lambdas[0].getVariables(), lambdas[0].getValues(), 1 ); 

		double multi = 1.0;
		// Multiplies only the state-0 entries; e.g. 2 and 0.5 give a product of 1.
		for (int i = 0; i< lambdas.length; i++)
		{
			multi*=lambdas[i].getValue(0);
		}
		lambda.setValue(0, multi);


		return lambda;
	}

	public CategoricalProbability calcPi(CategoricalProbability [] pis, CategoricalProbability probability){

		this.factory = DataBasicFactory.getInstance();

		CategoricalVariable [] variablesToKeep = new CategoricalVariable[1];
		CategoricalVariable []  variablesToSumOut  = new CategoricalVariable[pis.length];

		CategoricalProbability [] toMultiAndSumOut = new CategoricalProbability[pis.length+1];
		toMultiAndSumOut[0]=probability;		

		for( int i = 0; i<toMultiAndSumOut.length-1; i++)
		{
			toMultiAndSumOut[i+1]=pis[i];
			variablesToSumOut[i] = pis[i].getVariable(0);
		}

		// Keeps the first variable of the conditional table and sums out the variable of each
		// incoming pi.
		variablesToKeep[0] = probability.getVariable(0);	

		CategoricalProbabilityArray allVariables = factory.newCategoricalProbabilityArray(toMultiAndSumOut);

		CategoricalProbability pi = allVariables.multiplyAndSumOut(variablesToKeep, variablesToSumOut);

		pi.normalize();

		return pi;

	}

	public CategoricalProbability calcPiY(CategoricalProbability[] lambdas, CategoricalProbability pi, boolean isObserved, int indexObserved)
	{

		CategoricalProbability pi_y = createProbability(pi, 2);

		if (isObserved) {
			// An observed state gives a hard indicator: index 0 yields (1, 0) and any other index
			// yields (0, 1).
			pi_y.setValue(0, indexObserved == 0 ? 1 : 0);
			pi_y.setValue(1, indexObserved == 0 ? 0 : 1);
			return pi_y;
		}

		//pi = x
		//lambda = u
		//pi_y = y
	    
        double lambdasProduct = 1.0;
        for(int i = 0; i<lambdas.length; i++)
		{
            lambdasProduct*=lambdas[i].getValue(0);
        }
        
        // Same formula as calcBEL, with the lambda product as the ratio; with no lambdas the
        // product stays 1 and temp equals the state-0 pi value.
        double temp =  1.0/(1.0 + ( (1/pi.getValues()[0]) - 1)*1.0/lambdasProduct);
   
        pi_y.setValue(0, temp);
		pi_y.setValue(1, 1-temp);
		
		return pi_y;
		
	}
	


	public CategoricalProbability calcRo(CategoricalProbability [] pis, CategoricalProbability probability,
			CategoricalVariable u_i, CategoricalVariable x ){

		this.factory = DataBasicFactory.getInstance();

		CategoricalVariable [] variablesToKeep = new CategoricalVariable[2];
		// There is room for only pis.length - 1 pis beside the table, so at least one entry must
		// be null, u_i or x.
		CategoricalVariable []  variablesToSumOut  = new CategoricalVariable[pis.length-1];
		CategoricalProbability [] toMultiAndSumOut = new CategoricalProbability[pis.length];
		toMultiAndSumOut[0]=probability;	
		
		int k = 0;
		for( int i = 0; i<pis.length; i++)
		{
			if(pis[i] != null && pis[i].getVariable(0) != u_i && pis[i].getVariable(0) != x)
			{
				toMultiAndSumOut[k+1]=pis[i];
				variablesToSumOut[k] = pis[i].getVariable(0);
				k++;
			}
		}

		variablesToKeep[0] = x;
		variablesToKeep[1] = u_i;

		CategoricalProbabilityArray allVariables = factory.newCategoricalProbabilityArray(toMultiAndSumOut);
		
		CategoricalProbability ro = allVariables.multiplyAndSumOut(variablesToKeep, variablesToSumOut);
		
		return ro;

	}

	public double calcLambdaU(double roNum, double roDen, double lambda)
	{

		
		// E.g. lambda 2, roNum 0.6 and roDen 0.2 give 1.6 / 1.2 ≈ 1.333.
		double lambdaU =  (roNum + 1/(lambda - 1)) / (roDen + 1/(lambda - 1));

		return lambdaU;
	}

	  private CategoricalProbability createProbability(CategoricalProbability probability, int nCategories) {
		    double [] table = new double[nCategories];
		    for(int i=0;i<nCategories;i++) {table[i] = 1.0;}

		    return factory.newCategoricalProbability(probability.getVariables(), table, 1 );
		  }
	  
}
