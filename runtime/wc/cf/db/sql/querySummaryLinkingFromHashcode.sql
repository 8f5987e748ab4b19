SELECT linkid FROM summarylinking WHERE hashcode = ? AND recordid = ? AND recordtype = ? AND subrecordid = ? AND subrecordtype = ?
