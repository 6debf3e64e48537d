/*
 * Sends real requests through IntegraApiClient to the web service that AppTestCase starts. It
 * drives the main looper until the callback fills an AtomicReference, then checks a parsed city
 * list and that an unknown session signs the user out.
 */
package com.welreria.library.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.location.Location;

import com.welreria.library.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

public class IntegraApiClientTest extends AppTestCase {

	@Test
	public void signedRequestComesBackParsed() {
		Location riverton = new Location("gps");
		riverton.setLatitude(40.005);
		riverton.setLongitude(-3.005);
		AtomicReference<GetListOfCitiesResponse> answer = new AtomicReference<GetListOfCitiesResponse>();
		// Answer fails the test on a transport error, so only a parsed response can end the wait.
		new IntegraApiClient(RuntimeEnvironment.getApplication()).getListOfCities(riverton, new Answer<GetListOfCitiesResponse>(answer::set));
		waitFor(() -> answer.get() != null);

		GetListOfCitiesResponse response = answer.get();
		assertEquals(1, response.result);
		assertEquals(Integer.valueOf(1), response.cityIdByLocation);
		assertEquals("Lakeside", response.cities.getCities().get(1).getName());
	}

	@Test
	public void unknownSessionSignsTheUserOut() {
		// The service does not know this session id, so the query comes back with result code -27
		// rather than data.
		SessionManager.single().signIn("alice", "secret1", "no-such-session");
		AtomicReference<QueryOperationListResponse> answer = new AtomicReference<QueryOperationListResponse>();
		new IntegraApiClient(RuntimeEnvironment.getApplication()).queryOperationList(1, new Answer<QueryOperationListResponse>(answer::set));
		waitFor(() -> answer.get() != null);

		assertEquals(-27, answer.get().resultCode);
		assertFalse(SessionManager.isSignedIn());
	}
}
