/*
 * Holds a city name and a region name, with no behaviour.
 */
package fm.qingting.qtradio.model;

public class QTLocation {
	public String city;
	public String region;

	public QTLocation() {
	}
}
