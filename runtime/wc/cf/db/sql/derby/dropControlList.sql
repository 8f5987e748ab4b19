DROP TABLE controllist
