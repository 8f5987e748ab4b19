/*
 * Turns a ChartDefinition into a configured builder: a "line" type gives a TrendChartBuilder, and
 * any other type gives a TopChartBuilder, drawn as a pie for "pie" and stacked when printable.
 * Each optional setting is copied only when the definition has it. Each QuerySpec then becomes a
 * dbCall from its SQL file with its parameters, key and color. A spec whose dbCall throws
 * SQLException is logged and left out, while the remaining specs are still added.
 */
package unnamed;

import java.sql.SQLException;

import org.json.JSONException;

import wc.utils.database.dbCall;
import wc.utils.logging.logging;

public final class ChartBuilderFactory {
	
	private static final String factoryName = "chartsBuilderFactory";
	
	public static final ChartBuilderBase createBuilder(ChartDefinition c) throws JSONException {
		
		ChartBuilderBase builder = null;
		String type = c.getType();
		
		// Setup chart making based on the type
		if (type.equalsIgnoreCase("line")) {
			builder = new TrendChartBuilder();
		}
		else {
			TopChartBuilder top = new TopChartBuilder();
			if (type.equalsIgnoreCase("pie")) {
				top.setPie(true);
			}
			// Stacked mode stops TopChartBuilder from clustering series per source, even when
			// secondaries exist.
			if (c.isPrintable()) {
				top.setStacked(true);
			}
			builder = top;
		}
		
		// handle features of the Chart Definition
		if (c.isDashboard()) {
			builder.enableDashboard();
		}
		
		if (c.getMenu() != null) {
			builder.addMenu(c.getMenu());
		}
		
		if (c.getTitle() != null) {
			builder.setTitle(c.getTitle());
		}
		
		if (c.getYLegend() != null) {
			builder.setYLegend(c.getYLegend());
		}
		
		if (c.getXLegend() != null) {
			builder.setXLegend(c.getXLegend());
		}
		
		if (c.getMetric() != null) {
			builder.setDataType(c.getMetric());
		}
		
		if (c.getTimeOption() != null) {
			builder.setTimeframe(c.getTimeOption());
		}
		if (c.getTimeStart() != null) {
			builder.setStartDate(c.getTimeStart());
		}
		if (c.getTimeStop() != null) {
			builder.setEndDate(c.getTimeStop());
		}
		
		for (QuerySpec spec : c.getQueries()) {
			try {
				// create the query from its sql file
				dbCall query = new dbCall(spec.getSqlFile());
				
				// set our parameter
				for (Object param : spec.getParameters()) {
					// These parameters are added here, before populateData adds the dates, the
					// label and any filter at indexes 0 to 3.
					query.add(param);
				}
				
				// Check for key and use it if available
				if (spec.getKey() != null) {
					query.keySet(spec.getKey());
				}
				if (spec.getColor() != null) {
					query.colorSet(spec.getColor());
				}
				
				// add the query
				builder.addQuery(query);
			}
			
			// catch any errors
			catch (SQLException ex) {
				if (logging.getInstance().perrReady()) {
					logging.getInstance().perr(factoryName, "createBuilder", "ERROR: Cannot add query \"" + spec.getSqlFile() +"\". " +
						ex + ")");
				}
				if (logging.getInstance().perrReady()) {
					logging.getInstance().perrStackTrace(factoryName, "createBuilder", ex);
				}
			}
		}
		
		return builder;
	}
}
