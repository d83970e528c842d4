/*
 * Holds one apartment listing's id, title, image, coordinates, price and place.
 */
package lannomex.com.lannomex.home;

public class HomeData {
	String apartmentId;
	String title;
	String imageUrl;
	double latitude;
	double longitude;
	String price;
	String houseType,county,town;
}
