INSERT INTO controllist (categoryindex, hashcode) VALUES (CAST(? AS INTEGER), ?)
