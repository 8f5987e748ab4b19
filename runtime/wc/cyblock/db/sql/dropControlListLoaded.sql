DROP TABLE IF EXISTS controllistloaded
