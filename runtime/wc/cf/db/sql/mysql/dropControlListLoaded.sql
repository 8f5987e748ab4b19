DROP TABLE IF EXISTS controlListLoaded
