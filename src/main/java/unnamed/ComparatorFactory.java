package unnamed;

import java.util.Comparator;

import wc.utils.gai.gaiFieldData;

/**
 * <p> Title: {@link unnamed.ComparatorFactory} </p>
 * <p> Description: Factory to create commonly used {@link java.util.Comparator}s </p>
 */
public final class ComparatorFactory
{
	private static final String FACTORY_NAME = "gaiComparatorFactory";
	
	/**
	 * @return A Comparator that sorts using the entries name natural ordering
	 */
	public static Comparator<PolicyKey> naturalOrder()
	{
		// Orders by name alone; a null name throws.
		return new Comparator<PolicyKey>()
		{
			public int compare(PolicyKey i1, PolicyKey i2)
			{
				return i1.getName().compareTo( i2.getName() );
			}
		};
	}
	
	/**
	 * @return A Comparator that sorts by fullname, using the name instead where the fullname is the default value
	 */
	public static Comparator<PolicyKey> byFullnameWithDefault()
	{
		// The default fullname is read once, when the comparator is built, so a later change to
		// the field default is not seen by this comparator. Without a fullname field, "Default" is
		// used.
		final gaiFieldData fieldData = GaiFields.getInstance().getField("fullname");
		final String fullnameDefault = ( fieldData == null ? "Default" : fieldData.fieldDefaultGet() );
		
		return new Comparator<PolicyKey>()
		{
			public int compare(PolicyKey i1, PolicyKey i2)
			{
				final int result;
				// A record whose fullname equals the default is compared by its name. Example:
				// "Zed" with default fullname against fullname "Adam" compares "Zed" to "Adam".
				if (i1.getFullname().equals(fullnameDefault) || i2.getFullname().equals(fullnameDefault))
				{
					if (!i1.getFullname().equals(fullnameDefault))
						result = i1.getFullname().compareTo(i2.getName());
					else if (!i2.getFullname().equals(fullnameDefault))
						result = i1.getName().compareTo(i2.getFullname());
					else
						result = i1.getName().compareTo( i2.getName() );
				}
				else
					result = i1.getFullname().compareTo( i2.getFullname() );
				return result;
			}
		};
	}
}
