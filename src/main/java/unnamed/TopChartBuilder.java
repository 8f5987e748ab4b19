package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wc.utils.array.array;
import wc.utils.utilBase64;

public class TopChartBuilder extends ChartBuilderBase {

	private static final String topBuilderName = "chartsBuilderTop";

	private ArrayList<String> labels;
	private boolean pie;
	private boolean stacked;
	
	public TopChartBuilder() throws JSONException {
		
		super();
		this.labels = new ArrayList<String>();
		this.pie = false;
		this.stacked = false;
	}

	/**
	 * The multiplier argument is not passed on: the base build always runs with 1, so Y values
	 * whose X is unset are never divided here.
	 */
	@Override
	public void buildChart(int multiplier) throws JSONException {		
	
		super.buildChart(1);

		int colorCount = 0;
		// Clustered output is used only when secondaries exist and the chart is not stacked. It
		// draws one stacked bar per key, with one segment per value from each source. Otherwise
		// each key becomes a single total.
		boolean clustered = (array.getInstance().hasSecondaries() && !this.stacked);
		
		Iterator<ChartSeries> entries = this.series.iterator();
		while (entries.hasNext()) {
			
			JSONArray elements = new JSONArray();
			
			ChartSeries data = entries.next();
			
			// color label passed in - use it
			String primaryColor =  "";
			if ( data.getYLabel() != null) {
			    primaryColor = data.getYLabel() ;
			}
			else {
				// increment the color by the number of series elements (ie colorCount)
			    primaryColor = ChartTheme.getInstance().getSeriesColor(colorCount++);
			}
			
			// Track the min and max values
			this.maxValue = Math.max(this.maxValue, data.getMaxValue());
			this.minValue = Math.min(this.minValue, data.getMinValue());
			
			// Load the data from this series
			Iterator<String> keys = data.getKeys().iterator();
			while (keys.hasNext()) {
				
				String key = keys.next();
				SeriesData point = data.getPoint(key);
				JSONObject value = new JSONObject();
				
				if (clustered == false) {
					Long total = point.getTotal();
				
					// Pie chart has special JSON entries to create legends
					if (this.pie) {
						// Set the value
						value.put("value", total);
						
						// Set a legend label
						value.put("label", key);
						value.put("label-colour", ChartTheme.getInstance().getValue("xaxislabelcolor"));
						// The colour comes from the label of the point's first value, so every
						// point must hold at least one value.
						value.put("colour", point.getLabel(point.getValues().get(0)));
					}
					else {
						// use our key as our label
						this.labels.add(key);
						
						// Bar charts can only set a top value
						value.put("top", total);
						value.put("bottom", 0);
	
						// Handle the click event here
						if ( this.clickHandler != null) {
							value.put("on-click", this.clickHandler + "('" + utilBase64.base64EncodeUrl(key) + "','" +  
								this.startMillis + "','" + this.endMillis + "','" + StringUtil.getTokenIndex(this.dataType, " ", 1) + "')");
						}								    
						
						// Use the color defined in the point
						value.put("colour", point.getLabel(point.getValues().get(0)));
					}
					
					
					elements.put(value);
				}
				else {
					// use our key as our label
					this.labels.add(key);
					
					// bar_stack charts want each series to be a set of elements
					JSONArray setOfElements = new JSONArray();
					
					for (Number y : point.getValues()) {
						JSONObject element = new JSONObject();
						element.put("val", y);
						
						// Handle label colors
						if ( point.getLabel(y) != null) {
						    element.put("colour", point.getLabel(y));
						}
						else {
							element.put("colour", primaryColor);
						}

						element.put("tip", point.getTooltip(y) + ": #val# of #total#");
						setOfElements.put(element);
					}
					
					elements.put(setOfElements);
				}
				
				// Limit the elements to the theme's maximum number of labels
				if (elements.length() >= ChartTheme.getInstance().getMaxLabels(super.dashboard)) {
					break;
				}
			}
			
			if (clustered) {
				// Add the series to the chart with stacked style
				this.elements.put(stackedBarSeries(primaryColor, elements));
			}
			else {
				// Add the series to the chart with bar or pie style
				if (this.pie) {
					this.elements.put(pieSeries(primaryColor, elements));
				}
				else {
					// Add the series to the chart with bar style
					this.elements.put(barSeries(primaryColor, elements));
				}
			}
		}
		
		// We need some x axis labels (ok, not for pie charts)
		if (!this.pie) {
			setXAxis(this.labels);
		}
	}
	
	/**
	 * Pie charts get no y_axis entry at all.
	 */
	@Override
	public void setYAxis() throws JSONException {
		// Only if charting a line/bar
		if (!this.pie) {
			super.setYAxis();
		}
	}
	
	public final void setPie(Boolean val) {
		this.pie = val;
	}
	
	public final boolean isPie() {
		return this.pie;
	}

	public final void setStacked(Boolean val) {
		this.stacked = val;
	}
	
	public final boolean isStacked() {
		return this.stacked;
	}
}
