DROP TABLE classifications
