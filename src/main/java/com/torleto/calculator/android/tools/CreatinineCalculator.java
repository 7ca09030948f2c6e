/*
 * Computes a rounded value from creatinine, sex, age and a flag: calculate picks a constant k, a
 * threshold alfa and an exponent, and equation returns k·(creatinine/alfa)^exponent·0.993^age.
 */
package com.torleto.calculator.android.tools;

public class CreatinineCalculator {

	public CreatinineCalculator(){
	}
	
	public float calculate(float creatinine,boolean creatineUnit,boolean male,int age,boolean blackInd){
		
		// When creatineUnit is false the value is divided by 88.4 first, so 88.4 becomes 1.0
		// before the thresholds are compared.
		if (!creatineUnit){
			creatinine = (float) (creatinine/88.4);
		}
		
		float k;
		float alfa;
		float creatinine_div;
		
		// At or below alfa a sex-specific exponent is used; e.g. male, flag false, creatinine 0.9
		// gives ratio 1, so the result is 141 at age 0.
		if (blackInd){
			if(male){
				k = 163F;
				alfa = 0.9F;
				if(creatinine>0.9){
					creatinine_div = -1.209F;
				} else {
					creatinine_div = -0.411F ;
				}
			} else {
				k = 166F;
				alfa = 0.7F;
				if(creatinine>0.7){
					creatinine_div = -1.209F;
				} else {
					creatinine_div = -0.329F;
				}
			}
		}else {
			if(male){
				k = 141F;
				alfa = 0.9F;
				if(creatinine>0.9F){
					creatinine_div = -1.209F;
				} else {
					creatinine_div = -0.411F ;
				}
			} else {
				k = 144F;
				alfa = 0.7F;
				if(creatinine>0.7){
					creatinine_div = -1.209F;
				} else {
					creatinine_div = -0.329F;
				}
			}
		}
		
		return equation(k,creatinine,alfa,creatinine_div,age);
	}
	
	
	private float equation(float k,float creatinine,float alfa,float creatinine_div,float age){
		// Multiplying by 1000, rounding and dividing by 1000F keeps three decimals.
		return Math.round((float)(k * Math.pow(creatinine / alfa, creatinine_div) * (Math.pow(0.993, age))) * 1000)/1000F;
	}

}
