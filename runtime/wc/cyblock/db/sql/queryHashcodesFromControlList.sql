SELECT categoryindex FROM controllist WHERE hashcode = ?
