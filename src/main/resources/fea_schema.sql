-- The export's own tables: the data structures of a standard and their nodes. A node's source type
-- is "1" for fixed text and "2" for a formula naming one field of the structure's entity.
CREATE TABLE fea_datastructure (id BIGINT PRIMARY KEY, number VARCHAR(20), name VARCHAR(100), entity VARCHAR(50),
    billname VARCHAR(100), commonfilter VARCHAR(500));
CREATE TABLE fea_datastructure__entries (id BIGINT PRIMARY KEY, parent BIGINT REFERENCES fea_datastructure(id), seq INT,
    structname VARCHAR(20), tag VARCHAR(100), isassist BOOLEAN, valuedesc VARCHAR(200), sourcetype VARCHAR(1), "value" VARCHAR(200));
CREATE TABLE fea_standard (id BIGINT PRIMARY KEY, number VARCHAR(20), name VARCHAR(100), filetype VARCHAR(10));
CREATE TABLE fea_standard__entries (id BIGINT PRIMARY KEY, parent BIGINT REFERENCES fea_standard(id), seq INT,
    datastructure BIGINT REFERENCES fea_datastructure(id));
