/*
 * Renders an HTML IMG tag by filling one four-slot template, loaded once into a static buffer,
 * with source, width, height and border codes. set covers name, source and border. Width and
 * height keep the null they get in the constructor.
 */
package wc.utils.wfw;

import wc.utils.utilProperties;

public class wfwImage extends wfwComponent {

	private static final String	CURRENT_CLASS_NAME	= "wfwImage";

	private static StringBuffer	htmlImage		  = null;

	public static final int		NO_BORDER		  = 0;

	public static final int		BORDER		  	  = 1;


	public wfwImage() {
		nameSet(null);
		sourceSet(null);
		widthSet(null);
		heightSet(null);
		// The constructor starts the border at -1, which differs from both NO_BORDER and BORDER.
		borderSet(-1);
		init();
		htmlSetup();
	}


	private void htmlSetup() {
		String methodName = "htmlSetup";
		synchronized (wfwImage.class) {
			if (htmlImage == null) {
				htmlImage = new StringBuffer();
				String propValue = utilProperties.getPropValue(
						propFileGet(), "image",
						"<IMG{0}{1}{2}{3}>");
				htmlImage.append(propValue);
			}
		}
	}


	public void set(String _name, String _src, int _border) {
		nameSet(_name);
		sourceSet(_src);
		borderSet(_border);
	}


	public String build() {
		return buildImage().toString();
	}


	private StringBuffer buildImage() {

		StringBuffer retBuf = new StringBuffer();

		// The slots in "<IMG{0}{1}{2}{3}>" have no separating spaces, so each code must carry its
		// own leading space.
		if (htmlImage != null) {
			Object[] objs = new Object[4];
			objs[0] = buildSourceCode();
			objs[1] = buildWidthCode();
			objs[2] = buildHeightCode();
			objs[3] = buildBorderCode();
			retBuf.append(utilProperties.format(htmlImage.toString(),
					objs));
		}

		return retBuf;
	}

}
