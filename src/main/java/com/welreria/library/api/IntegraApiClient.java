/*
 * Calls the WelreRia web service for login, parking, fines, recharges, account data and city
 * lists. Each public method builds a request object and an AQuery AjaxCallback. When the reply
 * arrives, that callback checks the HTTP code and the parsed body, applies session side effects
 * through the SessionManager and UserModel singletons, and then reports to the caller's
 * ApiCallback. Every request goes through doWebServiceCall, which serialises and signs the
 * request, appends the method name to C.API_URL, and sends it with the shared basic-auth handle
 * and a WebServiceResponseTransformer. The timeout field is shared instance state: refreshSession
 * lowers it after each successful login, so later calls on the same client get less time.
 */
package com.welreria.library.api;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import com.androidquery.AQuery;
import com.androidquery.auth.BasicHandle;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welreria.library.C;
import com.welreria.library.R;
import com.welreria.library.api.util.AuthenticationHash;
import com.welreria.library.api.util.WebServiceResponseTransformer;
import com.welreria.library.model.UserAccount;
import com.welreria.library.model.UserModel;
import com.welreria.library.utils.Log;
import com.welreria.library.utils.UserLoginInformationSaver;
import com.welreria.library.view.CitiesAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps every WelreRia web service call in one pattern: the request object is serialised to
 * JSON, signed with an "ah" hash and posted as the form field "jsonIn". The response is then
 * handed to an ApiCallback. Callers get callback() for a parsed HTTP 200 response and error()
 * otherwise.
 */
public class IntegraApiClient {

	public static final String TAG = "IntegraApiClient";
	/**
	 * Built from the constructor's Context; it sends every request, and selectCityDialog takes its
	 * Context from it.
	 */
	private final AQuery aq;
	private final Gson gson = new Gson();
	/**
	 * Static, so all client instances share one basic-auth handle built from C.API_USER and
	 * C.API_PASSWORD; doWebServiceCall attaches it to each request through aq.auth.
	 */
	private static final BasicHandle handle = new BasicHandle(C.API_USER, C.API_PASSWORD);
	/**
	 * Written by selectCityDialog and read back by that dialog's dismiss listener.
	 */
	private Spinner citiesSpinner;
	
	/**
	 * Request timeout in milliseconds, read by doWebServiceCall for each call. It starts at 30000,
	 * and changeTimeout subtracts the duration of each successful refreshSession. For example, a
	 * refresh that took 4000 ms leaves 26000 ms for later calls on this client.
	 */
	private long timeout = 30 * 1000; //30seconds
	

	/**
	 * The Context goes only to AQuery. Nothing is sent until one of the public methods is called.
	 */
	public IntegraApiClient(Context context) {
		aq = new AQuery(context);
	}

	/**
	 * Perform query login to the WelreRia web service.
	 */
	public void queryLogin(final String userName, final String password, android.location.Location userLocation, boolean keepSession, final ApiCallback<QueryLoginResponse> callback) {
		// Runs when AQuery delivers the result, with r already parsed into QueryLoginResponse by
		// the transformer set in doWebServiceCall.
		AjaxCallback<QueryLoginResponse> cb = new AjaxCallback<QueryLoginResponse>() {
			@Override
			public void callback(String url, QueryLoginResponse r, AjaxStatus status) {
				// A reply counts only when the code is 200 and r parsed. A 200 with an unparsed
				// body falls to the error branch like any other failure.
				if (status.getCode() == 200 && r != null) {
					// Only OK saves the user info and opens a session with these credentials and
					// the returned sessionId. Both expired-session and invalid-authentication
					// results sign out.
					if(r.result == ResultCode.OK) {
						/* Save an user's info */
						UserModel.single().saveUserInfo(r);
						
						/* Initialize the new session */
						SessionManager.single().signIn(userName, password, r.sessionId);
					} else if(r.result == ResultCode.ERROR_SESSION_EXPIRED 
							|| r.result == ResultCode.ERROR_INVALID_AUTHENTICATION){
						/* Invalid session */
						SessionManager.single().signOut();
					} else if(r.result == ResultCode.ERROR_INVALID_CITY){
						// Stores the cities sent with an ERROR_INVALID_CITY result;
						// selectCityDialog later builds its spinner from the list read back
						// through UserModel.loadCities.
						UserModel.single().saveCities(r.getCities());
					}
								
					// Reached for every result code, including the error results handled above, so
					// the caller has to inspect r.result itself.
					callback.callback(r);
				} else {
					// A non-200 code, or a 200 whose body did not parse, is logged with code,
					// message and error text and then reported through error() with no response
					// object.
					Log.d(TAG, "ERROR: " + status.getCode() + ". "
							+ status.getMessage() + " - " + status.getError());
					
					callback.error();
				}
			}
		};
		
		// The GPS position is attached after the factory runs. When userLocation is null, both
		// coordinates are null and a Location built from two nulls is still attached.
		QueryLoginRequest request=QueryLoginRequest.fromCredentials(userName, password, keepSession);
		String latitude = userLocation != null ? String.valueOf(userLocation.getLatitude()) : null;
		String longitude = userLocation != null ? String.valueOf(userLocation.getLongitude()) : null;
		request.gps = new Location(latitude, longitude);
		
		// The full URL becomes C.API_URL followed by this method name.
		doWebServiceCall("QueryLoginJSON", request, QueryLoginResponse.class, cb);
	}

	/**
	 * Perform query login to the WelreRia web service.
	 */
	public void queryLoginWithId(final String userName, final String password, Integer id, boolean keepSession, final ApiCallback<QueryLoginResponse> callback) {
		// Same result handling as queryLogin: save user info and sign in on OK, sign out on
		// session expiry or invalid authentication, and store the cities on ERROR_INVALID_CITY.
		// Every parsed reply is then passed on.
		AjaxCallback<QueryLoginResponse> cb = new AjaxCallback<QueryLoginResponse>() {
			@Override
			public void callback(String url, QueryLoginResponse r, AjaxStatus status) {
				if (status.getCode() == 200 && r != null) {
					if (r.result == ResultCode.OK) {
						UserModel.single().saveUserInfo(r);
						
						SessionManager.single().signIn(userName, password, r.sessionId);
					} else if(r.result == ResultCode.ERROR_SESSION_EXPIRED 
							|| r.result == ResultCode.ERROR_INVALID_AUTHENTICATION){
						SessionManager.single().signOut();
					} else if(r.result == ResultCode.ERROR_INVALID_CITY){
						UserModel.single().saveCities(r.getCities());
					}
								
					callback.callback(r);
				} else {
					Log.d(TAG, "ERROR: " + status.getCode() + ". "
							+ status.getMessage() + " - " + status.getError());
					
					callback.error();
				}
			}
		};
		
		QueryLoginRequest request=QueryLoginRequest.fromCredentials(userName, password, keepSession);
		// The caller's city id goes into the request, and unlike queryLogin no gps field is set.
		request.cityId = id;
		
		doWebServiceCall("QueryLoginJSON", request, QueryLoginResponse.class, cb);
	}

	/**
	 * Perform query city to the WelreRia web service.
	 */
	public void queryCity(final ApiCallback<QueryCityResponse> callback) {
		AjaxCallback<QueryCityResponse> cb = new AjaxCallback<QueryCityResponse>() {
			@Override
			public void callback(String url, QueryCityResponse r, AjaxStatus status) {
				if (status.getCode() == 200 && r != null) {
					// Signing out happens before the caller is told. Both branches hand r to the
					// caller, so only non-200 or unparsed replies reach error().
					if (r.result == ResultCode.ERROR_SESSION_EXPIRED) {
						/* Invalid session */
						SessionManager.single().signOut();
						
						callback.callback(r);
					} else {
						callback.callback(r);
					}
				} else {
					Log.d(TAG, "ERROR: " + status.getCode() + ". "
							+ status.getMessage() + " - " + status.getError());
					
					callback.error();
				}
			}
		};
		
		// Both arguments are fixed here, so nothing from the caller goes into this request.
		QueryCityRequest rq=QueryCityRequest.getQueryCityRequest(5, 6);
		
		doWebServiceCall("QueryCityJSON", rq, QueryCityResponse.class, cb);
	}

	/**
	 * Perform query parking tariffs to the WelreRia web service.
	 */
	public void queryParkingTariffs(final ApiCallback<QueryParkingTariffsResponse> callback,String plate,long parkingSectorCode) {
		AjaxCallback<QueryParkingTariffsResponse> cb = new AjaxCallback<QueryParkingTariffsResponse>() {
			@Override
			public void callback(String url, QueryParkingTariffsResponse r, AjaxStatus status) {
				if (status.getCode() == 200 && r != null) {
					// This response type carries its code in resultCode instead of result;
					// QueryOperationListResponse is the other one read that way here.
					if (r.resultCode == ResultCode.ERROR_SESSION_EXPIRED) {
						/* Invalid session */
						SessionManager.single().signOut();
						
						callback.callback(r);
					} else {
						callback.callback(r);
					}
				} else {
					Log.d(TAG, "ERROR: " + status.getCode() + ". "
							+ status.getMessage() + " - " + status.getError());
					
					callback.error();
				}
			}
		};
		// The plate and the numeric sector code go straight into the factory, and no location is
		// attached.
		QueryParkingTariffsRequest rq = QueryParkingTariffsRequest.getQueryParkingTariffsRequest(plate, parkingSectorCode);
		
		doWebServiceCall("QueryParkingTariffsJSON", rq, QueryParkingTariffsResponse.class, cb);
	}

	/**
	 * Perform query fine payment quantity to the WelreRia web service.
	 */
	public void queryFinePaymentQuantity(String ticketNumber,int cityId,final ApiCallback<QueryFinePaymentQuantityResponse> callback) {
		AjaxCallback<QueryFinePaymentQuantityResponse> cb = new AjaxCallback<QueryFinePaymentQuantityResponse>() {
			@Override
			public void callback(String url,QueryFinePaymentQuantityResponse r, AjaxStatus status) {
				if (status.getCode() == 200 && r != null) {
					// Here a session-expired result ends in error() after signing out, so the
					// caller never receives the response in that case. In the other
					// session-expired branches, r is still passed on.
					if (r.result == ResultCode.ERROR_SESSION_EXPIRED) {
						/* Invalid session */
						SessionManager.single().signOut();
						
						callback.error();
					} else {
						callback.callback(r);
					}
				} else {
					Log.d(TAG, "ERROR: " + status.getCode() + ". "
							+ status.getMessage() + " - " + status.getError());
					
					callback.error();
				}
			}
		};
		
		QueryFinePaymentQuantityRequest rq = QueryFinePaymentQuantityRequest.getRequest(ticketNumber,cityId);
		
		doWebServiceCall("QueryFinePaymentQuantityJSON", rq, QueryFinePaymentQuantityResponse.class, cb);
	}

	/**
	 * Send the push ID to the WelreRia web service.
	 */
	public void updatePushId(String pushId) {
		// There is no ApiCallback, so success and failure are only written to the log and the
		// caller gets no result.
		AjaxCallback<UpdatePushIdResponse> cb = new AjaxCallback<UpdatePushIdResponse>() {
			@Override
			public void callback(String url, UpdatePushIdResponse r, AjaxStatus status) {
				if (status.getCode() == 200 && r != null) {
					Log.d(TAG, "Push ID is successfully updated");
				} else {
					Log.d(TAG, "Error: " + status.getCode() + ". "
							+ status.getMessage() + " - " + status.getError());
				}
			}
			
		};
		
		UpdatePushIdRequest request = UpdatePushIdRequest.getRequest(pushId);
		
		doWebServiceCall("UpdatePushIdJSON", request, UpdatePushIdResponse.class, cb);
	}
	
	/**
	 * Perform confirm fine payment to the WelreRia web service.
	 */
	public void confirmFinePayment(String ticketNumber,int quantityPaid, Integer cityId, android.location.Location userLocation, final ApiCallback<ConfirmFinePaymentResponse> callback) {
		// Signs out on an expired session and passes every parsed reply on; non-200 or unparsed
		// replies go to error().
		AjaxCallback<ConfirmFinePaymentResponse> cb = new AjaxCallback<ConfirmFinePaymentResponse>() {
			@Override
			public void callback(String url, ConfirmFinePaymentResponse r, AjaxStatus status) {
				if (status.getCode() == 200 && r != null) {
					if(r.result == ResultCode.ERROR_SESSION_EXPIRED){
						SessionManager.single().signOut();
						
						callback.callback(r);
					} else {
						callback.callback(r);
					}
				} else {
					Log.d(TAG, "Error: " + status.getCode() + ". "
							+ status.getMessage() + " - " + status.getError());
					
					callback.error();
				}
			}
		};
		
		ConfirmFinePaymentRequest request = ConfirmFinePaymentRequest.getRequest(ticketNumber, quantityPaid,cityId);
		// Same GPS handling as queryLogin: coordinates become strings, and a missing location
		// yields a Location built from two nulls rather than no gps field.
		String latitude = userLocation != null ? String.valueOf(userLocation.getLatitude()) : null;
		String longitude = userLocation != null ? String.valueOf(userLocation.getLongitude()) : null;
		request.gps = new Location(latitude, longitude);
		
		doWebServiceCall("ConfirmFinePaymentJSON", request, ConfirmFinePaymentResponse.class, cb);
	}
	
	/**
	 * Perform query unparking operation to the WelreRia web service.
	 */
	public void queryUnParkingOperation(String plate, final ApiCallback<QueryUnParkingOperationResponse> callback) {
		AjaxCallback<QueryUnParkingOperationResponse> cb = new AjaxCallback<QueryUnParkingOperationResponse>() {
			@Override
			public void callback(String url, QueryUnParkingOperationResponse r, AjaxStatus status) {
				if (status.getCode() == 200 && r != null) {
					// The session-expired branch signs out first and then, like the else branch,
					// returns r to the caller.
					if (r.result == ResultCode.ERROR_SESSION_EXPIRED) {
						/* Invalid session */
						SessionManager.single().signOut();
						
						callback.callback(r);
					} else {
						callback.callback(r);
					}
				} else {
					Log.d(TAG, "ERROR: " + status.getCode() + ". "
							+ status.getMessage() + " - " + status.getError());
					
					callback.error();
				}
			}
		};
		
		QueryUnParkingOperationRequest request = QueryUnParkingOperationRequest.getRequest(plate);
		
		doWebServiceCall("QueryUnParkingOperationJSON", request, QueryUnParkingOperationResponse.class, cb);
	}
	
	/**
	 * Perform confirm unparking operation to the WelreRia web service.
	 */
	public void confirmUnParkingOperation(String plate,int amount, android.location.Location userLocation, final ApiCallback<ConfirmUnParkingOperationResponse> callback) {
		AjaxCallback<ConfirmUnParkingOperationResponse> cb = new AjaxCallback<ConfirmUnParkingOperationResponse>() {
			@Override
			public void callback(String url, ConfirmUnParkingOperationResponse r, AjaxStatus status) {
				if (status.getCode() == 200 && r != null) {
					if (r.result == ResultCode.ERROR_SESSION_EXPIRED) {
						/* Invalid session */
						SessionManager.single().signOut();
						
						callback.callback(r);
					} else {
						callback.callback(r);
					}
				} else {
					Log.d(TAG, "ERROR: " + status.getCode() + ". "
							+ status.getMessage() + " - " + status.getError());
					
					callback.error();
				}
			}
		};
		
		ConfirmUnParkingOperationRequest request = ConfirmUnParkingOperationRequest.getRequest(plate, amount);
		// Coordinates are converted to strings exactly as in queryLogin and confirmFinePayment,
		// including the two-null case when no location is known.
		String latitude = userLocation != null ? String.valueOf(userLocation.getLatitude()) : null;
		String longitude = userLocation != null ? String.valueOf(userLocation.getLongitude()) : null;
		request.gps = new Location(latitude, longitude);
		
		doWebServiceCall("ConfirmUnParkingOperationJSON", request, ConfirmUnParkingOperationResponse.class, cb);
	}
	
	/**
	 * Perform confirm user data to the WelreRia web service.
	 */
	public void confirmUserData(String firstName, String lastName, String driverLicense,int nationality,String userCellNumber,String userEmail, final ApiCallback<ConfirmUserDataResponse> callback) {
		AjaxCallback<ConfirmUserDataResponse> cb = new AjaxCallback<ConfirmUserDataResponse>() {
			@Override
			public void callback(String url, ConfirmUserDataResponse r, AjaxStatus status) {
				if (status.getCode() == 200 && r != null) {
					if (r.result == ResultCode.ERROR_SESSION_EXPIRED) {
						/* Invalid session */
						SessionManager.single().signOut();
						
						callback.callback(r);
					} else {
						callback.callback(r);
					}
				} else {
					Log.d(TAG, "ERROR: " + status.getCode() + ". "
							+ status.getMessage() + " - " + status.getError());
					
					callback.error();
				}
			}
		};
		
		
		// nationality is passed on as an int. ConfirmUserDataJSON is also the endpoint of
		// confirmUserFullData, which sends a request built from a UserAccount instead of these
		// separate fields.
		ConfirmUserDataRequest request = ConfirmUserDataRequest.getRequest(firstName, lastName, driverLicense,nationality,userCellNumber,userEmail);
		
		doWebServiceCall("ConfirmUserDataJSON", request, ConfirmUserDataResponse.class, cb);
	}
	
	
	/**
	 * Perform query parking operation with time steps to the WelreRia web service.
	 */
	public void queryParkingOperationWithTimeSteps(String plate,String parkingSector,String tariffType,final ApiCallback<QueryParkingOperationWithTimeStepsResponse> callback) {
		AjaxCallback<QueryParkingOperationWithTimeStepsResponse> cb = new AjaxCallback<QueryParkingOperationWithTimeStepsResponse>() {
			@Override
			public void callback(String url, QueryParkingOperationWithTimeStepsResponse r, AjaxStatus status) {
				if (status.getCode() == 200 && r != null) {
					// Same pattern as the other calls: sign out on an expired session, then return
					// r in both branches.
					if (r.result == ResultCode.ERROR_SESSION_EXPIRED) {
						/* Invalid session */
						SessionManager.single().signOut();
						
						callback.callback(r);
					} else {
						callback.callback(r);
					}
				} else {
					Log.d(TAG, "ERROR: " + status.getCode() + ". "
							+ status.getMessage() + " - " + status.getError());
					
					callback.error();
				}
					
			}
		};
		
		// parkingSector and tariffType are passed as strings here, while queryParkingTariffs takes
		// the sector as a long.
		QueryParkingOperationWithTimeStepsRequest request = QueryParkingOperationWithTimeStepsRequest.getRequest(plate, parkingSector, tariffType);
		
		doWebServiceCall("QueryParkingOperationWithTimeStepsJSON", request, QueryParkingOperationWithTimeStepsResponse.class, cb);
	}
	
	
	/**
	 * Perform confirm parking operation to the WelreRia web service.
	 */
	public void confirmParkingOperation(
			String plate,
			String parkingSector,
			String tariffType,
			int amount,int time,String initialDate,String stepEndDate,
			android.location.Location userLocation, final ApiCallback<ConfirmParkingOperationResponse> callback) {
		AjaxCallback<ConfirmParkingOperationResponse> cb = new AjaxCallback<ConfirmParkingOperationResponse>() {
			@Override
			public void callback(String url, ConfirmParkingOperationResponse r, AjaxStatus status) {
				// The extra parentheses do not change the test; it is the same 200-and-parsed
				// check as elsewhere.
				if ((status.getCode() == 200 && r != null) )  {
					if (r.result == ResultCode.ERROR_SESSION_EXPIRED) {
						/* Invalid session */
						SessionManager.single().signOut();
						
						callback.callback(r);
					} else {
						callback.callback(r);
					}
				} else {
					Log.d(TAG, "ERROR: " + status.getCode() + ". "
							+ status.getMessage() + " - " + status.getError());
					
					callback.error();
				}
			}
		};
		
		// amount, time, initialDate and stepEndDate are passed through unchanged; the two dates
		// are strings whose format is left to the caller and the factory.
		ConfirmParkingOperationRequest request = ConfirmParkingOperationRequest.getRequest(plate, parkingSector,tariffType,amount,time,initialDate,stepEndDate);
		// A missing location again leads to a Location holding two nulls.
		String latitude = userLocation != null ? String.valueOf(userLocation.getLatitude()) : null;
		String longitude = userLocation != null ? String.valueOf(userLocation.getLongitude()) : null;
		request.gps = new Location(latitude, longitude);
				
		doWebServiceCall("ConfirmParkingOperationJSON", request, ConfirmParkingOperationResponse.class, cb);
	}
	
	/**
	 * Perform query recharge to the WelreRia web service.
	 */
	
	public void queryRecharge(int totalAmount, final ApiCallback<QueryRechargeResponse> callback) {
		
		// Builds the request from a total amount. The overload below builds it from a recharge
		// type and a code, and both share doQueryRecharge for sending and result handling.
		QueryRechargeRequest rq=QueryRechargeRequest.getRequest(totalAmount);
		doQueryRecharge(rq, callback);
	}
	
	public void queryRecharge(int rechargeType, String code, final ApiCallback<QueryRechargeResponse> callback) {
		
		// Only the request factory differs from the amount overload; endpoint, response type and
		// callback logic are identical.
		QueryRechargeRequest rq=QueryRechargeRequest.getRequest(rechargeType, code);
		doQueryRecharge(rq, callback);
	}
	
	/**
	 * Keeps the recharge result handling in one place for both overloads: sign out on session
	 * expiry, pass every parsed reply to the caller, and call error() otherwise.
	 */
	private void doQueryRecharge(QueryRechargeRequest rq, final ApiCallback<QueryRechargeResponse> callback) {
		
		Class<QueryRechargeResponse> c = QueryRechargeResponse.class;
		
		AjaxCallback<QueryRechargeResponse> cb = new AjaxCallback<QueryRechargeResponse>() {
			@Override
			public void callback(String url, QueryRechargeResponse r, AjaxStatus status) {
				if (status.getCode() == 200 && r != null) {
					if (r.result == ResultCode.ERROR_SESSION_EXPIRED) {
						/* Invalid session */
						SessionManager.single().signOut();
						
						callback.callback(r);
					} else {
						callback.callback(r);
					}
				} else {
					Log.d(TAG, "ERROR: " + status.getCode() + ". "
							+ status.getMessage() + " - " + status.getError());
					
					callback.error();
				}
			}
		};
		
		doWebServiceCall("QueryRechargeJSON", rq, c, cb);
	}
	
	/**
	 * Perform confirm recharge to the WelreRia web service.
	 */
	public void confirmRecharge(ConfirmRechargeRequest rq, final ApiCallback<ConfirmRechargeResponse> callback) {
		
		// The caller builds the request itself, so its content and its "ah" hash input come
		// entirely from the object passed in.
		Class<ConfirmRechargeResponse> c = ConfirmRechargeResponse.class;
		
		AjaxCallback<ConfirmRechargeResponse> cb = new AjaxCallback<ConfirmRechargeResponse>() {
			@Override
			public void callback(String url, ConfirmRechargeResponse r, AjaxStatus status) {
				if (status.getCode() == 200 && r != null) {
					if (r.result == ResultCode.ERROR_SESSION_EXPIRED) {
						/* Invalid session */
						SessionManager.single().signOut();
						
						callback.callback(r);
					} else {
						callback.callback(r);
					}
				} else {
					Log.d(TAG, "ERROR: " + status.getCode() + ". "
							+ status.getMessage() + " - " + status.getError());
					
					callback.error();
				}
			}
		};
		
		doWebServiceCall("ConfirmRechargeJSON", rq, c, cb);
	}
	
	/**
	 * Perform query to the WelreRia update query.
	 */
	public void updateInfoQuery(final ApiCallback<UpdateInfoQueryResponse> callback){
		
		// No result code is inspected and the session is left alone; any parsed 200 reply goes to
		// the caller.
		AjaxCallback<UpdateInfoQueryResponse> cb = new AjaxCallback<UpdateInfoQueryResponse>() {
		
			@Override
			public void callback(String url, UpdateInfoQueryResponse r,
					AjaxStatus status) {
				if (status.getCode() == 200 && r != null) {
						callback.callback(r);
					
				} else {
					Log.d(TAG, "ERROR: " + status.getCode() + ". "
							+ status.getMessage() + " - " + status.getError());
					
					callback.error();
				}
			}
			
		};
		// getRequest takes no arguments, so the request content comes from the factory alone.
		UpdateInfoQueryRequest request = UpdateInfoQueryRequest.getRequest();

		doWebServiceCall("UpdateInfoQueryJSON", request, UpdateInfoQueryResponse.class,cb);
	}

	
	
	/**
	 * Perform query operation list to the WelreRia web service.
	 */
	public void queryOperationList(int requestType,final ApiCallback<QueryOperationListResponse> callback) {
		
		AjaxCallback<QueryOperationListResponse> cb = new AjaxCallback<QueryOperationListResponse>() {
			@Override
			public void callback(String url, QueryOperationListResponse r, AjaxStatus status) {
				if (status.getCode() == 200 && r != null) {
					// Reads resultCode, as the parking-tariffs callback does, to detect an expired
					// session.
					if (r.resultCode == ResultCode.ERROR_SESSION_EXPIRED) {
						/* Invalid session */
						SessionManager.single().signOut();
						
						callback.callback(r);
					} else {
						callback.callback(r);
					}
				} else {
					Log.d(TAG, "ERROR: " + status.getCode() + ". "
							+ status.getMessage() + " - " + status.getError());
					
					callback.error();
				}
			}
		};
		
		QueryOperationListRequest request = QueryOperationListRequest.getRequest(requestType);
		
		doWebServiceCall("QueryOperationListJSON", request, QueryOperationListResponse.class, cb);
	}
	
	/**
	 * Perform query to the WelreRia forget username.
	 */	
	public void forgetUsername(String userEmail,final ApiCallback<ForgetUsernameResponse> callback) {
		AjaxCallback<ForgetUsernameResponse> cb = new AjaxCallback<ForgetUsernameResponse>() {
			@Override
			public void callback(String url, ForgetUsernameResponse r, AjaxStatus status) {
				if (status.getCode() == 200 && r != null) {
					// The session-expired branch signs out and still returns r, matching most
					// calls in this class.
					if (r.result == ResultCode.ERROR_SESSION_EXPIRED) {
						/* Invalid session */
						SessionManager.single().signOut();
						
						callback.callback(r);
					} else {
						callback.callback(r);
					}
				} else {
					Log.d(TAG, "ERROR: " + status.getCode() + ". "
							+ status.getMessage() + " - " + status.getError());
					
					callback.error();
				}
			}	
		};
		
		ForgetUsernameRequest request = ForgetUsernameRequest.getRequest(userEmail);
		
		doWebServiceCall("ForgetUsernameJSON", request, ForgetUsernameResponse.class, cb);
	}
	
	
	/**
	 * Perform query to the WelreRia forget password.
	 */	
	public void forgetPassword(String username,final ApiCallback<ForgetPasswordResponse> callback) {
		AjaxCallback<ForgetPasswordResponse> cb = new AjaxCallback<ForgetPasswordResponse>() {
			@Override
			public void callback(String url, ForgetPasswordResponse r, AjaxStatus status) {
				if (status.getCode() == 200 && r != null) {
					// Handled exactly like forgetUsername: sign out on session expiry, then return
					// r in either branch.
					if (r.result == ResultCode.ERROR_SESSION_EXPIRED) {
						/* Invalid session */
						SessionManager.single().signOut();
						
						callback.callback(r);
					} else {
						callback.callback(r);
					}
				} else {
					Log.d(TAG, "ERROR: " + status.getCode() + ". "
							+ status.getMessage() + " - " + status.getError());
					
					callback.error();
				}
			}	
		};
		
		ForgetPasswordRequest request = ForgetPasswordRequest.getRequest(username);
		
		doWebServiceCall("ForgetPasswordJSON", request, ForgetPasswordResponse.class, cb);
	}

	
	
	/**
	 * Perform confirm quick register to the WelreRia.
	 */
	public void confirmUserFullData(UserAccount userAccount, final ApiCallback<ConfirmUserQuickDataResponse> callback) {
		AjaxCallback<ConfirmUserQuickDataResponse> cb = new AjaxCallback<ConfirmUserQuickDataResponse>() {
			@Override
			public void callback(String url, ConfirmUserQuickDataResponse r, AjaxStatus status) {
				if (status.getCode() == 200 && r != null) {
					if (r.result == ResultCode.ERROR_SESSION_EXPIRED) {
						/* Invalid session */
						SessionManager.single().signOut();
						
						callback.callback(r);
					} else {
						callback.callback(r);
					}
				} else {
					Log.d(TAG, "ERROR: " + status.getCode() + ". "
							+ status.getMessage() + " - " + status.getError());
					
					callback.error();
				}
			}
		};
		
		// Built from the whole UserAccount and posted to the same ConfirmUserDataJSON endpoint as
		// confirmUserData, but the reply is parsed as ConfirmUserQuickDataResponse.
		ConfirmUserQuickDataRequest request = ConfirmUserQuickDataRequest.getRequest(userAccount);
		
		doWebServiceCall("ConfirmUserDataJSON", request, ConfirmUserQuickDataResponse.class, cb);
	}

	
	/**
	 * Perform get user amount currency to the WelreRia.
	 */
	public void getUserAmountCurrency(Integer subscriptionType,Integer country,
			android.location.Location userLocation, final ApiCallback<GetUserAmountCurrencyResponse> callback) {
		// No result code check and no sign-out; any parsed 200 reply goes to the caller.
		AjaxCallback<GetUserAmountCurrencyResponse> cb = new AjaxCallback<GetUserAmountCurrencyResponse>() {
			@Override
			public void callback(String url, GetUserAmountCurrencyResponse r, AjaxStatus status) {
				if (status.getCode() == 200 && r != null) {
					callback.callback(r);
				} else {
					Log.d(TAG, "ERROR: " + status.getCode() + ". "
							+ status.getMessage() + " - " + status.getError());
					
					callback.error();
				}
			}
		};
		
		// Uses the constructor and passes the raw android.location.Location, not the string-based
		// Location used elsewhere, so any conversion is left to the request class.
		GetUserAmountCurrencyRequest request = new GetUserAmountCurrencyRequest(subscriptionType, country, userLocation);
		doWebServiceCall("GetUserAmountCurrencyJSON", request, GetUserAmountCurrencyResponse.class, cb);
	}
	
	
	public void confirmUserEmailPhone(final String phone, final String email,
			final ApiCallback<ConfirmUserEmailPhoneResponse> callback) {
		AjaxCallback<ConfirmUserEmailPhoneResponse> cb = new AjaxCallback<ConfirmUserEmailPhoneResponse>() {
			@Override
			public void callback(String url,
					ConfirmUserEmailPhoneResponse r, AjaxStatus status) {
				// The success branch is empty, so the check only decides whether to log. The
				// callback.callback below runs in both cases: on a non-200 or unparsed reply the
				// caller receives null, and error() is never called.
				if (status.getCode() == 200 && r != null) {
				} else {
					Log.d(TAG, "ERROR: " + status.getCode() + ". "
							+ status.getMessage() + " - " + status.getError());
				}
				callback.callback(r);
			}
		};
		
		ConfirmUserEmailPhoneRequest request = ConfirmUserEmailPhoneRequest.getRequest(phone, email);
		
		doWebServiceCall("ConfirmUserEmailPhoneJSON", request, ConfirmUserEmailPhoneResponse.class, cb);
	}

	
	/**
	 * Same shape as confirmUserEmailPhone: the reply, or null on failure, always reaches
	 * callback.callback.
	 */
	public void validateUserEmailPhoneCodes(final String emailCode, final String phoneCode,
			final ApiCallback<ValidateUserEmailPhoneCodesResponse> callback) {
		AjaxCallback<ValidateUserEmailPhoneCodesResponse> cb = new AjaxCallback<ValidateUserEmailPhoneCodesResponse>() {
			@Override
			public void callback(String url,
					ValidateUserEmailPhoneCodesResponse r, AjaxStatus status) {
				if (status.getCode() == 200 && r != null) {
				} else {
					Log.d(TAG, "ERROR: " + status.getCode() + ". "
							+ status.getMessage() + " - " + status.getError());
				}
				callback.callback(r);
			}
		};
		
		ValidateUserEmailPhoneCodesRequest request = ValidateUserEmailPhoneCodesRequest.getRequest(emailCode, phoneCode);
		
		doWebServiceCall("ValidateUserEmailPhoneCodesJSON", request, ValidateUserEmailPhoneCodesResponse.class, cb);
	}

	/**
	 * Perform query to the WelreRia delete user License Plate.
	 */
	public void deleteLicensePlate(String licensePlate, final ApiCallback<DeleteLicensePlateResponse> callback) {
		AjaxCallback<DeleteLicensePlateResponse> cb = new AjaxCallback<DeleteLicensePlateResponse>() {
			@Override
			public void callback(String url, DeleteLicensePlateResponse r, AjaxStatus status) {
				// Signs out on session expiry and passes r on. Failures go to error() without the
				// log line most other calls write.
				if (status.getCode() == 200 && r != null) {
					if (r.result == ResultCode.ERROR_SESSION_EXPIRED) {
						/* Invalid session */
						SessionManager.single().signOut();
					} 
					
					callback.callback(r);
				} else {
					callback.error();
				}
			}	
		};
		
		DeleteLicensePlateRequest request = DeleteLicensePlateRequest.getRequest(licensePlate);
		
		doWebServiceCall("DeleteLicensePlateJSON", request, DeleteLicensePlateResponse.class, cb);
	}
	
	/**
	 * OccupationRequest is created with its no-argument constructor, so any fields it sends come
	 * from that class.
	 */
	public void queryOccupation(final ApiCallback<OccupationResponse> callback) {
		AjaxCallback<OccupationResponse> cb = new AjaxCallback<OccupationResponse>() {
			@Override
			public void callback(String url, OccupationResponse r, AjaxStatus status) {
				if (status.getCode() == 200 && r != null) {
					if (r.result == ResultCode.ERROR_SESSION_EXPIRED) {
						/* Invalid session */
						SessionManager.single().signOut();
					} 
					
					callback.callback(r);
				} else {
					callback.error();
				}
			}	
		};
		
		OccupationRequest request = new OccupationRequest();
		
		doWebServiceCall("QueryOccupationJSON", request, OccupationResponse.class, cb);
	}

	/**
	 * Perform getListOfCities request.
	 */
	public void getListOfCities(android.location.Location userLocation, final ApiCallback<GetListOfCitiesResponse> callback) {
		AjaxCallback<GetListOfCitiesResponse> cb = new AjaxCallback<GetListOfCitiesResponse>() {
			@Override
			public void callback(String url, GetListOfCitiesResponse r, AjaxStatus status) {
				if (status.getCode() == 200 && r != null) {
					if (r.result == ResultCode.ERROR_SESSION_EXPIRED) {
						/* Invalid session */
						SessionManager.single().signOut();
					} 
					
					callback.callback(r);
				} else {
					callback.error();
				}
			}	
		};
		
		// With no location, the request gets a null Location, unlike queryLogin, which attaches
		// one holding null strings.
		GetListOfCitiesRequest request;
		if(userLocation != null){
			request = GetListOfCitiesRequest.getRequest(new Location(String.valueOf(userLocation.getLatitude()), String.valueOf(userLocation.getLongitude())));
		} else {
			request = GetListOfCitiesRequest.getRequest(null);
		}
		doWebServiceCall("GetListOfCitiesJSON", request, GetListOfCitiesResponse.class, cb);
	}

	/**
	 * Same handling as queryOccupation: sign out on session expiry, pass every parsed reply on,
	 * and call error() on failure without logging.
	 */
	public void getSubPayOptions(final ApiCallback<GetSubPayOptionsResponse> callback) {
		AjaxCallback<GetSubPayOptionsResponse> cb = new AjaxCallback<GetSubPayOptionsResponse>() {
			@Override
			public void callback(String url, GetSubPayOptionsResponse r, AjaxStatus status) {
				if (status.getCode() == 200 && r != null) {
					if (r.result == ResultCode.ERROR_SESSION_EXPIRED) {
						/* Invalid session */
						SessionManager.single().signOut();
					} 
					
					callback.callback(r);
				} else {
					callback.error();
				}
			}	
		};
		
		GetSubPayOptionsRequest request = new GetSubPayOptionsRequest();
		
		doWebServiceCall("GetSubPayOptionsJSON", request, GetSubPayOptionsResponse.class, cb);
	}
	
	/**
	 * Shared send path for every public call. K ties the response class to the callback's type, so
	 * the parsed body arrives typed as the callback expects. Params, URL, type and timeout are all
	 * set on the callback before ajax runs it.
	 */
	private <K> void doWebServiceCall(String method, Object request, Class<K> type, AjaxCallback<K> callback) {
		Log.d(TAG, "IntegraApi WS method: " + method);
		
		// The request becomes the single jsonIn form field, with its "ah" hash computed inside
		// toJsonRequest.
		callback.params(toHttpParams(request));
		callback.url(C.API_URL + method);
		callback.type(type);
		// The current timeout is read now, so a later changeTimeout affects only calls sent after
		// it. The long is narrowed to the int that AjaxCallback.timeout takes.
		callback.timeout((int) timeout);
		
		// A new WebServiceResponseTransformer is made per call and turns the raw reply into K. The
		// basic-auth handle is the shared static one.
		aq.auth(handle).transformer(new WebServiceResponseTransformer()).ajax(callback);
	}

	/**
	 * Reset session by query to login method.
	 */
	public void refreshSession(final int cityId, boolean keepSession, final ApiCallback<QueryLoginResponse> callback) {
		// Logs in again without taking credentials as arguments. It needs the login and password
		// already stored by UserLoginInformationSaver, and reads them once when the method runs.
		Log.i(TAG, "Session not alive, refresh session...");
		
		String pass = UserLoginInformationSaver.getInstance().getCurrentUserPass();
		String login = UserLoginInformationSaver.getInstance().getCurrentUserLogin();
		AjaxCallback<QueryLoginResponse> cb = new AjaxCallback<QueryLoginResponse>() {
			@Override
			public void callback(String url, QueryLoginResponse r, AjaxStatus status) {
				if (status.getCode() == 200 && r != null) {
					// On OK, the time this login took is subtracted from the shared timeout before
					// the new session id replaces the old one. Unlike queryLogin, user info is not
					// saved again and a failed result does not sign out.
					if (r.result == ResultCode.OK) {
						
						changeTimeout(status.getDuration());
						
						SessionManager.single().updateSession(r.sessionId);
					} 
					// Every parsed reply reaches the caller, whether or not the login succeeded.
					callback.callback(r);
				} else {
					Log.d(TAG, "ERROR: " + status.getCode() + ". "
							+ status.getMessage() + " - " + status.getError());
					
					callback.error();
				}
			}
		};
		
		QueryLoginRequest request=QueryLoginRequest.fromCredentials(login, pass, keepSession);
		// The city id comes from the argument, as in queryLoginWithId, and no GPS field is set.
		request.cityId=cityId;
		doWebServiceCall("QueryLoginJSON", request, QueryLoginResponse.class, cb);
	}

	/**
	 * The whole request travels as one form field: the map holds only jsonIn mapped to the
	 * pretty-printed JSON from toJsonRequest.
	 */
	private Map<String, String> toHttpParams(Object request) {
		String jsonIn = toJsonRequest(request);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("jsonIn", jsonIn);
		return params;
	}

	/**
	 * Builds the signed body in a fixed order: the request's JSON tree, the concatenated values as
	 * hash input, the "ah" hash added to that same object, then the object wrapped under
	 * "ipark_in". The hash is taken before "ah" is added, so "ah" is not part of its own input.
	 * The result looks like {"ipark_in": {...fields..., "ah": "<hash>"}}.
	 */
	private String toJsonRequest(Object request) {

		// A fresh default Gson builds the tree, and its defaults, such as leaving out null fields,
		// decide which fields are hashed and sent.
		Gson gson = new Gson(); 
		// getAsJsonObject requires the request to serialise to a JSON object; a request that
		// serialised to an array or a primitive would throw here.
		JsonObject json=gson.toJsonTree(request).getAsJsonObject();
		String hashSource=concatValues(json);
		String hash = AuthenticationHash.generate(hashSource);
		json.addProperty("ah", hash);
		JsonObject root=new JsonObject();
		root.add("ipark_in", json);
		
		// Pretty printing only changes whitespace; the hash was taken from the field values, not
		// from this text.
		return new GsonBuilder().setPrettyPrinting().create()
				.toJson(root);
	}
	
	/**
	 * Walks fields in the JsonObject's insertion order, which is the order Gson added them.
	 * Primitives append their string form, nested objects recurse, and arrays and JSON nulls add
	 * nothing. Example: {"u":"abc","gps":{"lat":"1.5","lon":"2"},"n":3} gives "abc1.523".
	 */
	private String concatValues(JsonObject json) {
		StringBuilder builder=new StringBuilder();
		for( Map.Entry<String, JsonElement> entry : json.entrySet()){
			JsonElement node=entry.getValue();
			if(node.isJsonPrimitive()){
				builder.append( node.getAsString());
			}else if(node.isJsonObject()){
				builder.append(concatValues(node.getAsJsonObject()));
			}
		}
		return builder.toString();
	}

	/**
	 * Result channel for the public calls: callback receives the parsed response and error signals
	 * no usable reply. Which cases reach which method differs between calls, as each callback
	 * above shows.
	 */
	public interface ApiCallback<T> {
		void callback(T response);

		void error();
	}
	
	/**
	 * Shows a city picker built from the cities stored in UserModel, such as those saved after an
	 * ERROR_INVALID_CITY login reply. The OK button only dismisses, and the dismiss listener reads
	 * the selection.
	 */
	private void selectCityDialog(){
		final Dialog dialog = new Dialog(aq.getContext());
	    dialog.setContentView(R.layout.dlg_select_city);
	    dialog.setTitle(aq.getContext().getResources().getString(R.string.ul_select_city));

	    // set up select city dialog:
	    Button okButton = (Button) dialog.findViewById(R.id.dlg_ok);
	    citiesSpinner = (Spinner) dialog.findViewById(R.id.dlg_sp_city);
	    
	    // loadCities() must return a non-null object here, since getCities is called on it
	    // directly.
	    CitiesAdapter citiesAdapter = new CitiesAdapter(aq.getContext(), UserModel.single().loadCities().getCities());
	    citiesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    citiesSpinner.setAdapter(citiesAdapter);
        // Preselects the first entry, so dismissing without a choice reads position 0.
        citiesSpinner.setSelection(0);
        
	    // Set up the user interaction:
	    okButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                    dialog.dismiss();
	            }
	    });
	    
	    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// getItemIdAtPosition asks the adapter for the item id at that position, and the
				// int cast keeps only the low 32 bits of that long.
				int selectedPosition = citiesSpinner.getSelectedItemPosition();
				int selectedCityId = (int) citiesSpinner.getItemIdAtPosition(selectedPosition);
				
			}
		});

	    dialog.show();
	}
	
	/**
	 * Called only from refreshSession with AjaxStatus.getDuration(), the elapsed milliseconds of
	 * that login. The subtraction persists for this client: two refreshes taking 5000 and 7000 ms
	 * leave 30000 - 12000 = 18000 ms for every later request.
	 */
	private void changeTimeout(long alreadyUsed) {
		timeout -= alreadyUsed;
	}
}
