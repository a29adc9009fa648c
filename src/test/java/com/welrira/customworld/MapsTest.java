/*
 * Starts a local maps HTTP server once for the class and points Params.mapsURL at it. The tests
 * then check that the appointment lookup and the profit-and-loss export turn the server's answers
 * into distance and time text. Private members are reached by reflection: field reads a field by
 * name, lookup calls Appointment.getDistance, and allocate builds an export object without running
 * its constructor. The tests change the Params office and URL settings, and stopMaps puts them
 * back afterwards.
 */
package com.welrira.customworld;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.welrira.maps.MapsServer;
import com.welrira.textfields.TextField;

/** Driving distances and travel times read from the maps service (the stand-in, on a free port of this machine). */
class MapsTest {

	private static MapsServer maps;

	@BeforeAll
	static void startMaps() throws Exception {
		// Port 0 lets the server choose a free port, which getPort then reports for the URL.
		maps = new MapsServer(0, MapsServer.defaultPlaces());
		Params.mapsURL = "http://localhost:" + maps.getPort() + "/maps";
	}

	@AfterAll
	static void stopMaps() {
		maps.stop();
		Params.mapsURL = "https://maps.google.com/maps";
		// Empties the office lists that the appointment test set, so later classes don't start
		// their driving from that office.
		Params.officeNames = new String[0];
		Params.officeAddresses = new Address[0];
	}

	@Test
	void appointmentLookupFromTheOfficeFillsDistanceAndTimeOnlyForAKnownPostcode() throws Exception {
		TestDatabase.start();
		Params.officeNames = new String[] {"Head Office"};
		Params.officeAddresses = new Address[] {new Address("1 Union Street", null, null, "Aberdeen", null, "AB10 1AA", "UK")};
		TestDatabase.execute(" insert into tblAddress (ID, Line1, Town, Postcode, Country) values (16001, '2 Park Row', 'Leeds', 'LS1 5HD', 'UK')");
		TestDatabase.execute(" insert into tblAddress (ID, Line1, Town, Postcode, Country) values (16002, '3 Nowhere Lane', 'Faraway', 'ZZ9 9ZZ', 'UK')");

		Appointment appointment = new Appointment(null, null, Appointment.diaryType_DESIGN);
		appointment.jobChosen(0L);	// the driving from addresses: the office
		// the address of the job's customer, as finding the customer shows it
		AddressDetails customerAddress = (AddressDetails) field(field(field(appointment, "job"), "customer"), "customerAddress");

		// Loading address 16001 (postcode LS1 5HD) into the customer's address panel gives the
		// lookup its destination; the office at AB10 1AA is the origin.
		customerAddress.find(16001);
		lookup(appointment);
		assertEquals("277.8 mi", ((TextField) field(appointment, "drivingDistance")).getText());
		assertEquals("6 hours 57 mins", ((TextField) field(appointment, "travelTime")).getText());

		// For ZZ9 9ZZ, the lookup must clear both fields that the previous lookup filled, leaving
		// them empty.
		customerAddress.find(16002);
		lookup(appointment);
		assertEquals("", ((TextField) field(appointment, "drivingDistance")).getText());
		assertEquals("", ((TextField) field(appointment, "travelTime")).getText());
	}

	@Test
	void exportDistanceColumnIsFilledOnlyForAKnownPostcode() throws Exception {
		Object export = allocate(ExportJobProfitAndLossToExcel.class);	// the constructor opens the modal progress dialog and exports
		Method distance = ExportJobProfitAndLossToExcel.class.getDeclaredMethod("getDistance", String.class, String.class);
		distance.setAccessible(true);
		assertEquals("278.1 mi", distance.invoke(export, "AB1 2CD", "LS1 5HD"));
		assertEquals("", distance.invoke(export, "AB1 2CD", "ZZ9 9ZZ"));
	}

	// What the Lookup button does
	private static void lookup(Appointment appointment) throws Exception {
		Method getDistance = Appointment.class.getDeclaredMethod("getDistance");
		getDistance.setAccessible(true);
		getDistance.invoke(appointment);
	}

	private static Object field(Object object, String name) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	private static Object allocate(Class<?> type) throws Exception {
		// allocateInstance returns an object with every field at its default and no constructor
		// run. Reaching it by reflection avoids a compile-time reference to sun.misc.
		Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		Object instance = unsafe.get(null);
		return instance.getClass().getMethod("allocateInstance", Class.class).invoke(instance, type);
	}
}
