SELECT groupid, uniquename FROM groups WHERE hashcode IN {0}
