UPDATE controllist SET categoryindex = CAST(? AS INTEGER) WHERE hashcode = ?
