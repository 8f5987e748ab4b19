package unnamed;

import java.util.Vector;

import wc.utils.utilProperties;
import wc.utils.wfw.wfwComponent;

/**
 * SelectPulldown
 *
 * This class is used to generate a select pulldown for web pages.
 *
 */

public class SelectPulldown
    extends wfwComponent {

  private static final String typeName =
      "wfwPulldown2";

  // The Option string that is selected (from the list of values)
  private String selectedValue = null;

  // Vectors containing the HTML option data

  // The value vector entries hold the value names
  // The label vector entries hold the choice labels (HTML text)
  private Vector<String> optionValues = null;
  private Vector<String> optionLabels = null;

  // The HTML strings for the select pulldown are stored in StringBuffers
  // X) Select statement template
  // X) Option statement template
  // X) End of select statement template
  private static StringBuffer selectTemplate = null;
  /**
   * The templates are static and built once, under the class lock.
   */
  private static StringBuffer optionTemplate = null;
  private static StringBuffer closeTemplate = null;

  /**
   * Constructor
   */
  public SelectPulldown() {
    // Name and value strings of the currently selected option
    nameSet("");
    this.setSelectedValue("");
    // No options until setup is called
    optionValues = null;
    optionLabels = null;

    // Templates are built on first construction; later instances reuse them.
    init();

    initTemplates();
  }

  //----------------------------------------------------------------------

  /**
   * setup
   *
   * @param name String
   */
  public void setup(String name){
    setup(name,"form1");
  }

  /**
   * setup
   *
   * @param name String
   * @param style String
   */
  public void setup(String name, String style) {
   nameSet(name);
   styleSet(style);
   compSizeSet("1");
   // Every setup overload replaces both option lists, which drops any options added before.
   this.onclickSet("");

    optionValues = new Vector<String>();
    optionLabels = new Vector<String>();
 }
 public void setup(String name, String style,String onclick) {
   nameSet(name);
   styleSet(style);
   compSizeSet("1");
   this.onclickSet(onclick);
   optionValues = new Vector<String>();
   optionLabels = new Vector<String>();
  }

  /**
   * setup
   *
   * Initialize the component
   * @param name        String with component name to generate
   * @param style       String with component style
   * @param size        Number of options to display in the list
   */
  public void setup(String name, String style, int size) {

    nameSet(name);
    styleSet(style);
    // The size is converted to text, with "1" used as the pad or default argument of
    // MathUtil.intToString.
    compSizeSet(DateFormatter2.intToString("1",size));
    this.onclickSet("");

    optionValues = new Vector<String>();
    optionLabels = new Vector<String>();

  }

  /**
   * htmlSetup
   *
   * Generate HTML code templates used to build select lists
   */
  private void initTemplates() {
    final String methodName = "htmlSetup";
    // The class lock keeps two constructors from building the shared templates at the same time.
    synchronized (SelectPulldown.class) {
      // Only need to init this part once
      if (selectTemplate == null) {
        selectTemplate = new StringBuffer();
        //param 0 is name
        //param 1 style
        //param 2 size
        //param 3 "disabled" or ""
        //param 4 onchange script
        selectTemplate.append("<select class=\"{1}\" name=\"{0}\" size=\"{2}\" onchange=\"{4}\" {3}>");
      }
      // Only need to init this part once
      if (optionTemplate == null) {
        optionTemplate = new StringBuffer();
        // {0} value of selection item
        // {1} label of selection item
        // {2} selection attribute ""/"selected"
        optionTemplate.append("<option value=\"{0}\" {2}>{1}</option>");
      }

      if (closeTemplate == null) {
        closeTemplate = new StringBuffer();
        closeTemplate.append("</select>");
      }

    }

  }

  /**
   * render
   *
   * Generate the HTML code required to define an HTML selection pulldown.
   */
  public String render() {
    return render(0);
  }

  /**
   * Only state 2 has an effect here (it disables the list); any other value renders the list
   * enabled.
   */
  public String render(int state) {

    StringBuffer buffer = new StringBuffer();
    Object[] params = new Object[5];
    params[0] = "";
    params[1] = "";
    params[2] = "";
    params[3] = "";
    params[4] = "";

    // Render the SELECT tag and associated items

    if (selectTemplate != null) {
      // Param 0 name of the HTML form variable associated with the list box
      // Param 1 style
      // Param 2 size (number of entries displayed)
      params[0] = nameGet();
      params[1] = styleGet();
      params[2] = compSizeGet();
      params[3] = "";
      // State 2 renders the list disabled
      if(state==2){
        params[3] = "disabled";
      }
      params[4] = this.onclickGet();

      buffer.append(utilProperties.format(selectTemplate.toString(), params));
      buffer.append("\n");
    }

    // Now the OPTION tags and associated items
    if (optionTemplate != null) {

      // Throws if setup was never called, because the option lists are still null.
      for (int i = 0; i < optionValues.size(); i++) {
        // 0 Value of option entry
        // 1 Label of option entry

        params[0] = optionValues.elementAt(i);
        params[1] = optionLabels.elementAt(i);
        params[2] = "";
        // If this entry is the one that is selected, add
        // the selection attribute
        if (getSelectedValue().equals(params[1]) ||
            getSelectedValue().equals(params[0]) ) {

          params[2] = "selected=\"\"";
        }

        buffer.append(utilProperties.format(optionTemplate.toString(), params));
        buffer.append("\n");
      }
    }

    // Render the end of SELECT
    if (closeTemplate != null) {
      buffer.append(closeTemplate.toString());
      buffer.append("\n");
    }

    return buffer.toString();
  }

  //-----------------------------------------------------------

  /**
   * getSelectedValue
   *
   * @return String
   */
  private String getSelectedValue(){
    // A null selection is turned into an empty string so the equals checks never see null.
    if (selectedValue == null) {
      setSelectedValue("");
    }
    return selectedValue;
  }

  /**
   * setSelectedValue
   *
   * @param selectedValue String
   */
  public void setSelectedValue( String selectedValue){
    this.selectedValue = selectedValue;
  }

  /**
   * addOption
   *
   * @param value String
   * @param label String
   */
  public void addOption(String value, String label){
    // Both lists grow together so index i always pairs a value with its label.
    optionValues.addElement(value);
    optionLabels.addElement(label);
  }
}
