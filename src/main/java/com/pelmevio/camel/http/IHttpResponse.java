/*
 * Holds the int codes for reading replies: SUCCEED is 1, FAILED is 0, and the STATE constants
 * carry negative status values.
 */
package com.pelmevio.camel.http;

public interface IHttpResponse {

	int SUCCEED = 1;
	int FAILED = 0;

	int STATEA = -1105004;
	int STATEB = -1103004;
	int STATEC = -1103001;
	int STATED = -1102004;
	int STATEE = -1102005;

	int STATEF = -1102006;
	int STATEG = -1102008;
	int STATEH = -1105002;
	int STATEI = -1105004;
	int STATEJ = -1105005;

	int STATEK = -1102005;
	int STATEL = -1102007;
}
