package DordeVio.impl;

import DordeVio.CalcFunctions2U;

import embayes.data.CategoricalProbability;
import embayes.data.CategoricalProbabilityArray;
import embayes.data.CategoricalVariable;
import embayes.data.DataFactory;
import embayes.data.impl.DataBasicFactory;

/**
 * An implementation of the functions interface needed for the 2-U propagation method.
 * 
 *
 */
public final class CalcFunctions2UImpl implements CalcFunctions2U {		
		
	
	private Double constante = new Double (1.0);
	DataFactory factory = DataBasicFactory.getInstance();
	
	
	/**
	 * Method of calculating the belief of a node.
	 * 
	 *	@param lambda: value of current lambda of the node
	 *	@param pi: value of current pi of the node
	 *
	 * @return double[]: returns the belief
	 */
	public double[] calcBEL(CategoricalProbability lambda, CategoricalProbability pi) {		
		
		double[] bel = new double[2];
		
		//Bel(true) = (1+{[((P(true))^-1)]-1}*{[(Lambda(true))]^-1})^-1
		// Considerando primeiro so para o caso booleano:
		bel[0] = 1/(1+((1/pi.getValues()[0])-1)*(1/lambda.getValues()[0]));
		bel[1] = 1 - bel[0];
		
		return bel;
	}
	
	
	/**
	 * Method of calculating the lambda.
	 * 
	 * @param lambdas: values of all the lambda_u
	 * 
	 * @return CategoricalProbability: returns the lambda
	 */
		
	public CategoricalProbability calcLambda(CategoricalProbability[] lambdas) {		
		
		factory = DataBasicFactory.getInstance();
		// The result keeps the first lambda's variables, then slot 0 is replaced by the product of
		// all incoming ratios.
		CategoricalProbability lambda  = factory.newCategoricalProbability(lambdas[0].getVariables(), lambdas[0].getValues(), 1);
		double multi = 1;
		
		for (int i=0; i < lambdas.length; i++) {
			// Only value 0 of each lambda counts: ratios 2 and 3 combine to 6.
			multi *= lambdas[i].getValue(0);			
		}
		
		lambda.setValue(0, multi);
		
		return lambda;
	}
	
	
	public CategoricalProbability calcPi(CategoricalProbability[] pis, CategoricalProbability probability) {

		factory = DataBasicFactory.getInstance();
		
		CategoricalVariable[] variablesToKeep = new CategoricalVariable[1];
		
		CategoricalVariable[] variablesToSumOut = new CategoricalVariable[pis.length];
		
		// Vetor que contem todas as probabilidades no ordem na qual elas tratam os indices:
		
		// *Incini-se pelo P(x):  CPT = P(x|u1...un); pi(u1)...pi(un) *
		
		CategoricalProbability[] toMultiAndSumOut = new CategoricalProbability[pis.length + 1];
		
		// The node's table comes first, then one pi per parent, matching the order the product
		// expects.
		toMultiAndSumOut[0] = probability;
		
		for (int i=0; i<toMultiAndSumOut.length - 1; i++) {
			toMultiAndSumOut[i+1] = pis[i]; 
			variablesToSumOut[i] = pis[i].getVariable(0);			
		}
		
		variablesToKeep[0] = probability.getVariable(0);
		
		CategoricalProbabilityArray allVariables = factory.newCategoricalProbabilityArray(toMultiAndSumOut); 
		
		// Multiplies the table by each parent pi and sums the parents out, leaving a distribution
		// over the node.
		CategoricalProbability pi = allVariables.multiplyAndSumOut(variablesToKeep, variablesToSumOut);
		
		pi.normalize();
		
		return pi;
		
	}
	
	
	
	public CategoricalProbability calcPiY(CategoricalProbability[] lambdas, CategoricalProbability pi, boolean isObserved, int indexObserved) {
		
		// Starts from a two-value table of ones over pi's variables; only binary nodes fit.
		CategoricalProbability pi_y = createProbability(pi, 2); 
		
		if (!isObserved) {
								
			double valueOfLambdas = 1;
			
			for (int i=0; i<lambdas.length; i++) {
				valueOfLambdas *= lambdas[i].getValue(0);
			}
		
			// Same belief formula as calcBEL with the product of the lambdas from the other
			// children.
			double temp = 1/(1+((1/pi.getValues()[0])-1)*(1/valueOfLambdas));
			
			pi_y.setValue(0, temp);
			pi_y.setValue(1, 1 - temp);						
		} 
		else {
			// An observed node sends certainty in its observed category, ignoring the lambdas.
			if (indexObserved==0) {
				pi_y.setValue(0, 1);
				pi_y.setValue(1, 0);
				
			} else {
				pi_y.setValue(0, 0);
				pi_y.setValue(1, 1);
			}
			
		}
		
		return pi_y;
	}		
	
		
	/**
	 * 
	 * Method of calculating the ro for u_i for both U=True and U=False; 
	 * returns a double[2] with { ro_u_i(true), ro_u_i(false)}
	 * 
	 * @param pis: pis of the parents of x
	 * @param probability: probability node having u_i as parent ( P(X|U_1,U_2,..,U_n) ) 
	 * @param u_i: variable for which we want ro_u_i
	 * @param x: the child node whose probability is used
	 * @return double[2]: ro_u_i( u_i=true), ro_u_i( u_i=false)
	 */
	public double[] calcRo(CategoricalProbability[] pis, CategoricalProbability probability, CategoricalVariable u_i, CategoricalVariable x) {
		
		
		// Vetores de variaveis a ser retidas e variaveis a ser sumarisadas:
				
		CategoricalVariable[] variablesToKeep = new CategoricalVariable[2];
		
		// These arrays are built but only variablesToKeep and pis reach the calculation.
		CategoricalVariable[] variablesToSumOut = new CategoricalVariable[pis.length];
		
		
		// Vetor que contem todas as probabilidades no ordem na qual elas tratam os indices:
				
		// *Incini-se pelo P(x):  CPT = P(x|u1...un); pi(u1)...pi(un) *
				
		CategoricalProbability[] toMultiAndSumOut = new CategoricalProbability[pis.length + 1];
				
		
		toMultiAndSumOut[0] = probability;
				
		for (int i=0; i<pis.length; i++) {
			toMultiAndSumOut[i+1] = pis[i];
			
			variablesToSumOut[i] = pis[i].getVariable(0);			
		}
		
		
		variablesToKeep[0] = x;
		variablesToKeep[1] = u_i;
				
		return multiplyAndSumOutRo(variablesToKeep,  pis);
	}


	/**
	 * Method of calculating the lambda_u for either U=True or U=False;	 
	 * 
	 * @param roNum: ro corresponding to the numerator ( ro_u(true) or ro_u(false) )
	 * @param roDen: ro corresponding to the denominator ( ro_u(true) or ro_u(false) )
	 * @param lambda: lambda_x(true)
	 * @return lambda_u: lambda[u]
	 */
	public double calcLambdaU(double roNum, double roDen, double lambda) {
		
		// With lambda 1 the terms 1/(lambda-1) are infinite and the result is NaN; with lambda 3
		// and ros 0.8 and 0.4 it gives (0.8+0.5)/(0.4+0.5) = 1.44.
		double lambdaU = (roNum+1/(lambda-1))/(roDen+1/(lambda-1));
		
		return lambdaU;
		
	}	
	
	
	private CategoricalProbability createProbability(CategoricalProbability probability, int nCategories) {
		
		double[] table = new double[nCategories];
		
		for (int i=0; i<nCategories; i++) {
			table[i] = 1.0;
		}
		
		//We have to create a probability with the parents and state query
		return factory.newCategoricalProbability(probability.getVariables(), table, 1);	
	}
	
	
	
	private double[] multiplyAndSumOutRo(CategoricalVariable[] variablesToKeep, CategoricalProbability[] pis) {
		
		double[] ros = new double[2];
		
		int nPis = pis.length;
		
		// Slot 0 is x, slot 1 is u_i, the rest are the other parents in pis order.
		boolean[] varStates = new boolean[nPis+2]; //A posicao 0 nao sera modificada!!!
		
		// One row per joint state of the parents in pis, two states each.
		int nCombination = (int) Math.pow(2, nPis);
		
		int[] countByColumn = new int[nPis]; //List that stores if a state of a matrix column must be changed by the position of the list
		
		/*
		 * Vetor com a ordem dos valores a ser calculados na hora de somatoria
		 * */
		int[] subscriptOrder = new int[varStates.length];
		subscriptOrder[0] = 0;
		int nextSlot = 2;		
		// Maps each state slot to the column of x's table: u_i goes to slot 1, other parents fill
		// slots 2 on in table order, skipping column 0, the node itself.
		for(int j=1; j<variablesToKeep[0].getProbability().numberVariables(); j++) {			
			if (variablesToKeep[0].getProbability().getVariable(j).getIndex()==variablesToKeep[1].getIndex()) {
				subscriptOrder[1] = j; 
			} else {
				subscriptOrder[nextSlot++] = j;
			}
		}					

		for(int line=0; line < nCombination; line++) {
			
			for(int col=0; col < nPis; col++) {

				int base = (int) Math.pow(2, col);
				
				// Column col flips every 2^col rows, counting through every parent state
				// combination like a binary counter.
				if (countByColumn[col] == base) {					
					if (varStates[col+2]) {
						varStates[col+2] = false;
					} else {
						varStates[col+2] = true;			
					}
					countByColumn[col] = 0; //Relevant for variables referring to previous pis list.
				}				
				countByColumn[col]++; //Relevant for the following variables of pis list.
				
			}
						
			/*
			 * Determina os estados currentes de x, u_i e dos da sequencia de pis:
			 * *OBS.: codificado para x e u_i serem booleanos!!!
			 */
			
			int[] subscripts = new int [varStates.length];
			double piProduct = 1.0;		
			
			//Para determinar ros quando Ui = true
			varStates[0] = true;
			varStates[1] = true;
			
			for (int x=0; x<varStates.length; x++) {
				if (varStates[x]) {					
					subscripts[subscriptOrder[x]] = 0;
				} else {					
					subscripts[subscriptOrder[x]] = 1;
				}
			}
					
			// Each parent in pis is weighted by its pi value for the chosen state.
			for (int x=0; x<nPis; x++) {				
				if (varStates[x+2]) {
					piProduct *= pis[x].getValue(0);
				}
				else
				{
					piProduct *= pis[x].getValue(1);
				}				
			}
									
			// Adds P(x, u_i true, rest) times the parent weights into ro for u_i true.
			ros[0] += variablesToKeep[0].getProbability().getValue(subscripts) * piProduct;
			
			
			//UI = false
			varStates[1] = false;
			piProduct = 1.0;			
			
			for (int x=0; x<varStates.length; x++) {
				if (varStates[x]) {					
					subscripts[subscriptOrder[x]] = 0;
				} else {					
					subscripts[subscriptOrder[x]] = 1;
				}
			}
					
			for (int x=0; x<nPis; x++) {				
				if (varStates[x+2]) {
					piProduct *= pis[x].getValue(0);					
				}				
				else
				{
					piProduct *= pis[x].getValue(1);
				}
			}
			
			ros[1] += variablesToKeep[0].getProbability().getValue(subscripts) * piProduct;
		}		
		
		return ros;
	}
	
}
